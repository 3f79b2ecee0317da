/*
 * Creates blank ARGB_8888 bitmaps and writes them to disk as PNG files, making any missing parent
 * directories first.
 */
package com.evtavio.elmedor;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class CardBuilder {

	public static Bitmap _createBitmap(int width,int height) {
		return Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
	}
	
	public static boolean _saveBitmap(Bitmap bitmap,String filePath) {
		try {
			File file=new File(filePath);
			File parentDir=file.getParentFile();
			parentDir.mkdirs();
			FileOutputStream fos=new FileOutputStream(file);
			// A failed compress deletes the written file. The bitmap is recycled only after a
			// successful write, so callers must not use it after a true result.
			boolean ok=bitmap.compress(Bitmap.CompressFormat.PNG,100,fos);
			fos.close();
			if(!ok) {
				file.delete();
				return false;
			}
			bitmap.recycle();
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}
	
}
