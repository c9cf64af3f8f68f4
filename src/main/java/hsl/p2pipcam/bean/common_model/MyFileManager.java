/*
 * Static helpers for local files: recursive deletion, reading a whole stream into bytes, writing
 * bytes to a path, and an existence check. Each I/O error is printed and swallowed rather than
 * thrown, so callers get partial bytes, no file, or false instead of an exception.
 */
package hsl.p2pipcam.bean.common_model;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyFileManager {
	
	/**
	 * Recurses into subdirectories and deletes only plain files, so the directories themselves
	 * remain afterwards, emptied.
	 */
	public static void deleteFile(File dir){
		if (dir.exists()) {
			if (dir.isFile()) {
				dir.delete();
			} else if (dir.isDirectory()) {
				File[] files = dir.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
		}
	}
	
	//从输入流读取全部字节
	public static byte[] getBytesFromInput(InputStream input){
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		byte[] buffer=new byte[1024];
		int len=-1;
		try{
		// read returns -1 at end of stream. If an IOException occurs midway, the loop stops and
		// the bytes gathered so far are still returned.
		while((len=input.read(buffer))>-1){
		
			baos.write(buffer, 0, len);
		}
		baos.flush();}
		catch(IOException e)
		{
		e.printStackTrace();
		}
		
		
		return baos.toByteArray();
	}
	
	
	//将字节写入本地文件
	public static void fileWriteToLocal(String path,byte[] bt)
	{
		// A null path makes this a no-op. The finally block closes the stream even when opening
		// succeeded but the write failed.
		if(path!=null){
			FileOutputStream fileOutputStream=null;
			
			
			try {
			 
				fileOutputStream=new FileOutputStream(path);
				
				fileOutputStream.write(bt);
			} catch (IOException e) {
			 
				e.printStackTrace();
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			}
	}
	
	
	
	//检测文件是否存在
	
	public static boolean fileIsExists(String imagePath)
	{
		try {
			File f=new File(imagePath);
			
			if(!f.exists())
			{
				return false;
			}
			
		} catch (Exception e) {
		
			return false;
		}
	
		return true;
	}
}
