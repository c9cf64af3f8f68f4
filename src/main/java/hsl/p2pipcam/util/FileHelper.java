package hsl.p2pipcam.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's files on external storage: pictures, downloaded SD-card pictures and firmware.
 */
public class FileHelper {

	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/p2pipcam/";
	/** Pictures taken on the phone (snapshots, photos, QR codes). */
	public static final String IMAGE_PATH = ROOT_PATH + "image/";
	/** Pictures downloaded from a device's SD card. */
	public static final String REMOTE_IMAGE_PATH = ROOT_PATH + "remote_image/";
	/** Local recordings. */
	public static final String VIDEO_PATH = ROOT_PATH + "video/";
	/** A downloaded firmware file. */
	public static final String SYSTEM_FIRMWARE_PATH = ROOT_PATH + "firmware.bin";

	static {
		new File(ROOT_PATH).mkdirs();
	}

	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static Bitmap decodeImage(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/** Saves the bitmap as a JPEG named str under IMAGE_PATH and returns its path, or null. */
	public static String savePicture(Bitmap bitmap, String str) {
		File dir = new File(IMAGE_PATH);
		dir.mkdirs();
		File file = new File(dir, str);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Reads the whole stream as text in the given charset. */
	public static String getString(InputStream ins, String str) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = ins.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toString(str);
	}

	/** The file's MD5 in lower-case hex, or null when it cannot be read. */
	public static String getFileMD5(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				digest.update(buf, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (IOException | NoSuchAlgorithmException e) {
			return null;
		}
	}
}
