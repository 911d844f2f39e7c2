/*
 * Static helpers for choosing cache directories, hashing URLs into cache keys, and measuring
 * bitmap and disk sizes. Directory resolution prefers the app's external cache dir and falls back
 * to a path under external storage built from the package name; internal paths come from
 * Context.getCacheDir. Keys are MD5 hex strings, and http URLs are keyed on their path alone.
 */
package com.netease.util.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.netease.util.codec.ByteUtils;

public class CacheUtils {
    public static int byteSize(Bitmap bitmap) {
        // Counts whole rows, padding included: a 400-byte row stride and a height of 100 give
        // 40,000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public static boolean isExternalRemovable() {
        // Before Gingerbread this can't be queried, so storage is treated as removable and must be
        // mounted to count as ready.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) ? Environment.isExternalStorageRemovable() : true;
    }

    public static File getCacheRoot(Context context) {
        File dir = null;
        // getExternalCacheDir can return null when storage is unavailable; the hand-built path
        // below is the fallback.
        if (hasExternalCacheDir()) {
            File cacheRoot = context.getExternalCacheDir();
            if (cacheRoot != null) {
                dir = cacheRoot;
            }
        }
        if (dir == null) {
            String extStorageDir = "/Android/data/" + context.getPackageName() + "/cache/";
            File cacheRoot = new File(Environment.getExternalStorageDirectory().getPath() + extStorageDir);
            if (cacheRoot != null) {
                dir = cacheRoot;
            }
        }
        return dir;
    }

    public static File resolveExternalFile(Context context, String type) {
        File dir = null;
        if (isExternalStorageReady()) {
            // Returns null when storage is not ready, so callers must handle a null directory.
            dir = new File(getCacheRoot(context).getPath() + File.separator + type);
        }
        return dir;
    }

    public static File resolveInternalFile(Context context, String type) {
        return new File(context.getCacheDir().getPath() + File.separator + type);
    }

    public static boolean isExternalStorageReady() {
        // Non-removable storage is assumed ready; removable storage must report MEDIA_MOUNTED.
        return !isExternalRemovable() || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static int getMemoryClassMb(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    public static boolean hasExternalCacheDir() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static String hashKey(String url) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md5bytes = digest.digest(ByteUtils.getBytes(url, CacheUtils.UTF8));
            return ByteUtils.toHexString(md5bytes, false);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new AssertionError(e);
        }
    }

    public static String hashUrl(String url) {
        // A null or empty URL maps to the empty-string key.
        String key = "";
        if (TextUtils.isEmpty(url))
            return key;
        if (isHttpUrl(url)) {
            // key on the path only, the host part is dropped
            String tmp = url.replace("//", "");
            final int pos = tmp.indexOf("/");
            if (pos != -1) {
                key = hashKey(tmp.substring(pos));
            }
        } else {
            key = hashKey(url);
        }
        return key;
    }

    public static boolean isHttpUrl(String url) {
        return url.toLowerCase().startsWith("http:");
    }

    public static long getUsableBytes(File dir) {
        if (!dir.exists()) {
            // Creating the directory first lets the size query below run on a path that exists.
            dir.mkdirs();
        }
        long freespace;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            freespace = dir.getUsableSpace();
            // A zero result falls through to the StatFs query.
            if (freespace > 0) {
                return freespace;
            }
        }
        StatFs stat = new StatFs(dir.getPath());
        // The cast comes before the multiply: 4096-byte blocks times 1,000,000 blocks is about
        // 4.1e9, beyond int range.
        freespace = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        return freespace;
    }
}
