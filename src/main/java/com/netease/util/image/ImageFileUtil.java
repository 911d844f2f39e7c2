/*
 * Formats byte counts as K, M or G strings and writes bitmaps to a file on external storage.
 */
package com.netease.util.image;

import android.graphics.Bitmap;

import com.netease.util.device.ScreenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

/**
 * 保存图片到本地
 */
public class ImageFileUtil {
	public static long cacheVersion = 2;

	//格式化大小
	public static String formatSize(long size){
		DecimalFormat df = new DecimalFormat("#.00");
		// Anything below 1024 bytes gives "0K"; larger sizes get two decimals in the largest unit
		// that fits, e.g. 1536 gives "1.50K" and 1572864 gives "1.50M".
		if(size < 1024){
			return "0K";
		}else if(size < 1024 * 1024){
			double capital = size / 1024.0;
			return df.format(capital) + "K";
		}else if(size < 1024 * 1024 * 1024){
			double capital = size / (1024.0 * 1024);
			return df.format(capital) + "M";
		}
		double capital = size / (1024.0 * 1024 * 1024);
		return df.format(capital) + "G";
	}
	
	public static boolean saveBitmap(String path, String fileName, Bitmap bitmap){
		if (bitmap == null) {
			return false;
		}

		String filePath;
		// The path is joined without a separator, so it must end with one; ".jpg" is added unless
		// it already appears somewhere in fileName.
		if (fileName.contains(".jpg")) {
			filePath = path + fileName;
		}else {
			filePath = path + fileName + ".jpg";
		}
		
		//判断文件夹是否存在
		File dir=new File(path);
		if (ScreenUtil.isSdCardMounted() == false) {
			return false;
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File newFile = new File(filePath);
		FileOutputStream fos = null;

		try {
			// An existing file is replaced. On any exception or OutOfMemoryError, the stream is
			// closed and the partial file is deleted before returning false.
			if (newFile.exists()) {
				newFile.delete();
			}
			newFile.createNewFile();
			fos = new FileOutputStream(newFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (fos != null) {
					fos.close();
				}
				if (newFile.exists()) {
					newFile.delete();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			return false;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			try {
				if (fos != null) {
					fos.close();
				}
				if (newFile.exists()) {
					newFile.delete();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			return false;
		}
	}

}
