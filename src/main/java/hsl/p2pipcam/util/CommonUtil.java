/*
 * Static helpers for phone vibration, for packing integers into byte arrays in both byte orders,
 * and for bit masks over an int. integerToTwoBytes, integerToFourBytes, twoBytesToInteger and
 * fourBytesToLong use big-endian order, most significant byte first. intToByte, byteToInt,
 * longToByte and byteToLong use little-endian order and pair up as inverses. do1, do0 and get set,
 * clear and test one bit, and the day methods build on them by treating each day as four adjacent
 * bits.
 */
package hsl.p2pipcam.util;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class CommonUtil {
	
	private static final Boolean isLog = true;
	
	public static void Vibrate(final Activity activity, long milliseconds) {  
	        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);  
	        vib.vibrate(milliseconds);  
	}  
	/**
	 * pattern alternates off and on durations in milliseconds; isRepeat is the index in pattern to
	 * loop from, or -1 to play once.
	 */
	public static void Vibrate(final Activity activity, long[] pattern,int isRepeat) {  
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);  
        vib.vibrate(pattern, isRepeat);  
	}  
	
	public static final byte integerToOneByte( int a ) {  
		
        if( a > Math.pow(2, 15) )
            a = -1*(int)(Math.pow(2, 16) - a); // 处理负数
       // Keeps only the lowest 8 bits, so 200 (0xC8) becomes the byte -56 and 300 (0x12C) becomes
       // 44.
       byte b1 = (byte) ( a & 0xFF ); // 取得最低8位
       
       return b1;
    }
	
	public static final int oneByteToInteger( byte b1) {
       
		// Masking undoes sign extension, so the byte -56 reads back as 200; results range from 0
		// to 255.
		int a = b1 & 0xFF;
	       
        return a;
    }
	
	public static final byte[] integerToTwoBytes( int a ) {  
       byte[] targets = new byte[2];  
       if(a > Math.pow(2, 31))
           a = -1*(int)(Math.pow(2, 32) - a); // 处理负数
       // Big-endian: 0x1234 (4660) gives {0x12, 0x34}, and bits above the lowest 16 are dropped.
       targets[1] =  (byte) (a & 0xFF); // 取得最低8位
       targets[0] =  (byte) ((a >>> 8) & 0xFF); // 次低8位
       
       return targets;
    }
	
	
	public static final int twoBytesToInteger( byte[] targets) {		
		
		int length = targets.length;
		
		// Reads the first two bytes as an unsigned big-endian value from 0 to 65535, so {0x12,
		// 0x34} gives 4660; any further bytes are ignored.
		int a = (targets[0] & 0xff) << 8 | (targets[1] & 0xff);
		
		return a;	
	}
	
	public static final byte[] integerToFourBytes (int value){
		
		byte[] byte_src = new byte[4]; 
		
		if( value > Math.pow(2, 63) )
            value = -1*(int)(Math.pow(2, 64  ) - value); // 处理负数
		
		// Big-endian split: 258 gives {0, 0, 1, 2}, and a negative int keeps its two's-complement
		// bits, so -1 gives four 0xFF bytes.
		byte_src[3] = (byte) (value & 0xFF); 
		byte_src[2] = (byte) ((value >> 8) & 0xFF); 
		byte_src[1] = (byte) ((value >> 16) & 0xFF); 
		byte_src[0] = (byte) ((value >> 24) & 0xFF); 
		
		return byte_src; 
	}
	
	
	public static final long fourBytesToLong(byte[] byte_num) { 
	
		// The top byte is widened to long before shifting, so {0xFF, 0, 0, 0} yields 4278190080
		// rather than a negative number; results range from 0 to 4294967295.
		int length = byte_num.length;

	    // 大端序，只取前4个字节
	    long num = ((long) (byte_num[0] & 0xff) << 24) + ((byte_num[1] & 0xff) << 16)
	    		+ ((byte_num[2] & 0xff) << 8) + (byte_num[3] & 0xff); 
	    return num; 	 
	} 
	
	
	public static final byte[] intToByte(int num) {
		byte[] bt = new byte[4];
		int t1;
		for (int i = 0; i < 4; i++) {
			// Little-endian: each pass takes the low byte and then shifts right, so 258 gives {2,
			// 1, 0, 0}.
			t1 = num & 0xff;
			bt[i] = new Integer(t1).byteValue();
			num = num >> 8;
		}
		return bt;
	}

	public static final int byteToInt(byte[] bb) {
		int int1 = bb[0] & 0xff; // 最低位
		int int2 = (bb[1] & 0xff) << 8;
		int int3 = (bb[2] & 0xff) << 16;
		int int4 = (bb[3] & 0xff) << 24; // 最高位
		
		// Rebuilds the int written by intToByte, so {2, 1, 0, 0} gives 258; a high byte of 0xFF
		// yields a negative result.
		return int4 | int3 | int2 | int1;
	}

	public static final byte[] longToByte(long number) {
		long temp = number;
		byte[] b = new byte[8];
		for (int i = 0; i < b.length; i++) {
			// Same little-endian order over eight bytes; byteToLong reverses it.
			b[i] = new Long(temp & 0xff).byteValue();
			temp = temp >> 8;
		}
		return b;
	}

	public static int doDay0( int value, int day ) {
		// Each day owns four adjacent bits starting at day*4, so day 2 clears bits 8 to 11; days 0
		// to 7 together cover all 32 bits.
		day = day*4;
		int ret = do0(value, day+0);
		ret = do0(ret, day+1);
		ret = do0(ret, day+2);
		ret = do0(ret, day+3);
		
		return ret;
	}
	
	public static int doDay1( int value, int day ) {
		day = day*4;
		// Sets the same four bits, so value 0 with day 1 gives 0xF0 (240).
		int ret = do1(value, day+0);
		ret = do1(ret, day+1);
		ret = do1(ret, day+2);
		ret = do1(ret, day+3);
		
		return ret;
	}
	
	public static int doDayAll1(int value){
		// Setting all 32 bits always yields -1 (0xFFFFFFFF), whatever the input.
		for (int i = 0; i < 32; i++) {
			value = do1(value, i);
		}
		return value;
	}
	
	public static int doDayAll0(int value){
		// Clearing all 32 bits always yields 0.
		for (int i = 0; i < 32; i++) {
			value = do0(value, i);
		}
		return value;
	}
	
	public static boolean getDay(int value, int day) {
		day = day*4;
		
		// True if any one of the day's four bits is set; value 0x100 with day 2 is true because
		// bit 8 is set.
		if( get(value,day+0) || get(value,day+1) || get(value,day+2) || get(value,day+3) )
			return true;
		
		return false;
	}

	public static final long byteToLong(byte[] b) {

		// Inverse of longToByte, with b[0] as the lowest byte; b needs at least eight elements.
		return (b[0] & 0xFF) | ((long) (b[1] & 0xFF) << 8) | ((long) (b[2] & 0xFF) << 16)
				| ((long) (b[3] & 0xFF) << 24) | ((long) (b[4] & 0xFF) << 32)
				| ((long) (b[5] & 0xFF) << 40) | ((long) (b[6] & 0xFF) << 48)
				| ((long) (b[7] & 0xFF) << 56);
	}
	
	public static String byteToBit(byte b) {  
	    // Prints the most significant bit first; the leading "" makes + join digits instead of
	    // adding them, so 5 gives "00000101" and -1 gives "11111111".
	    return "" +(byte)((b >> 7) & 0x1) + 
	    		(byte)((b >> 6) & 0x1) +  
	        	(byte)((b >> 5) & 0x1) +  
	            (byte)((b >> 4) & 0x1) +  
	            (byte)((b >> 3) & 0x1) +  
	            (byte)((b >> 2) & 0x1) +  
	            (byte)((b >> 1) & 0x1) +  
	            (byte)((b >> 0) & 0x1) ;
	} 
	
	public static byte BitToByte(String str){
		
		if(str == null)
			return 0;
		
		int length = str.length();	
		
		// A null string or any length other than 4 or 8 yields 0; characters other than 0 and 1
		// make parseInt throw NumberFormatException.
		if( length != 4 && length != 8)
			return 0;
		
		// For "11111111", parseInt gives 255, the inner cast makes it -1, subtracting 256 gives
		// -257, and the outer cast keeps the low 8 bits, -1. A 4-character string such as "1010"
		// gives 10.
		byte d = (byte) ( length == 8 ? 					
							(                                                        
									str.charAt(0) == '0' ?                                                             
										(byte)Integer.parseInt(str, 2) : (byte)Integer.parseInt(str, 2)-256             
							) : (  
									(byte)Integer.parseInt(str, 2)                                                             
							)                                                                
					   );
		
		return d;
	}
	/**
	 * 
	 * @param param:需要转换的参数
	 * @param index:设置为0
	 * @return:返回转换后的值。
	 */
	public static int do0(int param, int index) {
		int temp = 1 << index;
		// XOR with all ones inverts the mask, keeping every bit but the one at index, so do0(0xF,
		// 3) gives 7.
		temp = temp ^ 0xFFFFFFFF;
		return (param & temp);
	}

	/**
	 * 
	 * @param param:需要转换的参数
	 * @param index:设置为1
	 * @return:返回转换后的值。
	 */
	public static int do1(int param, int index) {
		int temp = 1 << index;
		// do1(0, 4) gives 16; Java uses only the low five bits of a shift distance, so index 32
		// acts as 0.
		return (temp | param);
	}

	/**
	 * 
	 * @param param:需要转换的参数
	 * @param index:获取值
	 * @return:返回转换后的值。0 为false，其余为true
	 */
	public static boolean get(int param, int index) {
		int temp = 1 << index;
		// Testing for nonzero rather than equality with 1 keeps the top bit correct, so
		// get(0x80000000, 31) is true even though the masked value is negative.
		return (param & temp) != 0;
	}
	
}
