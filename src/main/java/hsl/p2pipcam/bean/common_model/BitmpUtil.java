/*
 * Decodes an image file at reduced size. A bounds-only decode first reads the pixel dimensions
 * without allocating pixels. An integer sample factor is then picked from the longer side against
 * the ww or hh limit, and a second decode returns the subsampled bitmap in RGB_565.
 */
package hsl.p2pipcam.bean.common_model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class BitmpUtil {

	public static Bitmap setScaleImage(String imagePath, final float hh, final float ww){
        
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        
     // Get the height and width of the bitmap.
        BitmapFactory.decodeFile(imagePath, op);
        op.inJustDecodeBounds = false;
        int width = op.outWidth;
        int height = op.outHeight; 
        
        
        int scale = 1;
        
        // When hh is 0 the scale stays 1. Example: a 4000x3000 image with ww 800 takes the first
        // branch and gets scale 5. A square image matches neither branch and stays at 1.
        if(hh!=0){
        	if(width > height && width > ww){
    			scale = (int) (op.outWidth / ww);
    		}else if(width < height && height > hh){
    			scale = (int) (op.outHeight / hh);
    		}
        	if(scale <= 0){
        		scale = 1;
        	}
        }
         
        op.inSampleSize = scale;
        Log.i("zhugeScal", String.valueOf(scale));
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        op.inPurgeable=true;
        op.inInputShareable=true;
        Bitmap resizedBitmap=BitmapFactory.decodeFile(imagePath,op);   
        return resizedBitmap;
	}
}
