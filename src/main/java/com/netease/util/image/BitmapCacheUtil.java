/*
 * Image helpers built around the shared bitmap cache: parsing size strings, reading image bounds,
 * finding or loading cached files, and encoding bitmaps as PNG bytes. Each cache method gets the
 * cache from CacheManager with a new ImageCacheConfig, and returns null or false when none is
 * available.
 */
package com.netease.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.netease.util.cache.BitmapCache;
import com.netease.util.cache.CacheManager;
import com.netease.util.cache.CacheUtils;
import com.netease.util.cache.ImageCacheConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.regex.Pattern;

public class BitmapCacheUtil {
	/**
	 * 把string解析为宽和高
	 * 格式是$width*$height
	 * */
	public static int[] parseSize(String url) {
		// The star is escaped because split takes a regular expression. Example: "640*480" gives
		// {640, 480}; "640" and "1*2*3" give null; "a*480" throws NumberFormatException, which is
		// logged, and the result is null.
		String DELIMINATOR = "\\*";
		
		int[] ret = null;
		if (TextUtils.isEmpty(url) == false) {
			try {
				Pattern  pattern = Pattern.compile(DELIMINATOR); 
				String[] split = pattern.split(url);
				if (split != null && split.length == 2) {
					ret = new int[]{Integer.valueOf(split[0]), Integer.valueOf(split[1])};
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	
	/**
	 * 读取图片的宽高
	 * @return 如果无法读取，就返回null
	 * */
	public static int[] readImageSize(String path) {
		int[] sizes = null;
		if (TextUtils.isEmpty(path) == false) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			// Only the header is read, so no pixel memory is allocated; if decoding fails the out
			// fields stay at -1, which is returned as null.
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, option);
			sizes = new int[]{option.outWidth, option.outHeight};
			if (sizes[0] == -1 || sizes[1] == -1) {
				return null;
			}
		}
		return sizes;
	}
	
	public static String getCachedPath(Context context, String url) {
		BitmapCache cache = CacheManager.getBitmapCache(context, new ImageCacheConfig());
		File cacheFile = null;
		if (cache != null) {
			cacheFile = cache.getFile(url);
			// An empty string means the cache exists but has no file for this key; null means
			// there is no cache at all.
			return cacheFile != null ? cacheFile.getPath() : "";
		}else {
			return null;
		}
	}

    public static String getExistingCachePath(Context context, String url) {
        BitmapCache cache = CacheManager.getBitmapCache(context, new ImageCacheConfig());
        File cacheFile = null;
        if (cache != null) {
            cacheFile = cache.getFile(CacheUtils.hashUrl(url));
            // Unlike getCachedPath, this hashes the url into the cache key first and also checks
            // that the file exists on disk.
            return cacheFile != null && cacheFile.exists() ? cacheFile.getPath() : "";
        }else {
            return null;
        }
    }
	
	/**
	 * 检查缓存中是否已有文件(读文件系统，可能耗时)
	 */
	public static boolean hasCachedFile(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		BitmapCache cache = CacheManager.getBitmapCache(context, new ImageCacheConfig());
		if (cache != null) {
			File cacheFile = cache.getFile(CacheUtils.hashUrl(url));
            return cacheFile != null && cacheFile.exists();
		}
		return false;
	}

    public static Bitmap getCachedBitmap(Context context, String url) {
        BitmapCache cache = CacheManager.getBitmapCache(context, new ImageCacheConfig());
        return cache == null ? null : cache.getDisk(CacheUtils.hashUrl(url));
    }
	
	public static byte[] toPngBytes(Bitmap bmp) {
		byte[] data = null;
		if (bmp == null) {
			return null;
		}
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
		data = bos.toByteArray();
		try {
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
