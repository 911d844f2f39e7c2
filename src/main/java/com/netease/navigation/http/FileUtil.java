/*
 * Manages the device folder where downloaded apks live, plus simple file checks. getApkDir picks
 * external storage when it is mounted, otherwise the download cache directory, and creates the
 * folder through ensureDir on every call. fileExists and deleteApk build paths by appending names
 * directly to that slash-terminated directory.
 */
package com.netease.navigation.http;

import android.os.Environment;

import java.io.File;

public class FileUtil {
    /**
     * 获取缓存Apk的目录，有SD卡返回外部SD卡目录，否则返回下载缓存目录
     * @return 以"appdownload/apk/"结尾的目录地址
     */
    public static String getApkDir() {
        String apkDir = "";
        if (isSdCardMounted()) {
            apkDir = Environment.getExternalStorageDirectory() + File.separator + "appdownload/apk/";
        } else {
            apkDir = Environment.getDownloadCacheDirectory() + File.separator + "appdownload/apk/";
        }
        // Called every time, so a folder removed since the last call is recreated; a failed create
        // is not reported to the caller.
        ensureDir(apkDir);
        return apkDir;
    }

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 确保指定文件夹存在
     * @param dir 文件夹地址
     * @return 文件夹存在或则创建文件夹成功，返回true，否则返回false
     */
    public static boolean ensureDir(String dir) {
        File parent = new File(dir);
        // .nomedia is created as a directory; its presence alone tells the media scanner to skip
        // this folder.
        File nomedia = new File(dir + ".nomedia");
        // Returns true whenever the folder already exists, whether or not .nomedia could be made.
        if (parent.exists()) {
            //文件夹已存在，为了防止缩略图或者不必要的文件出现，检查是否有.nomedia文件
            if (nomedia.exists() && nomedia.isDirectory()) {
                return true;
            } else {
                nomedia.mkdir();
                return true;
            }

        } else {
            if (parent.mkdirs()) {
                nomedia.mkdir();
                return true;
            } else {
                //无法创建文件夹
                return false;
            }

        }
    }

    public static boolean deleteFile(String absolutePathName) {
        File file = new File(absolutePathName);
        // Returns false both when the file is missing and when delete fails.
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    public static boolean fileExists(String rootDir, String fileName) {
        // No separator is inserted, so rootDir must end with one, as getApkDir's result does.
        String filePath = rootDir + fileName;
        File file = new File(filePath);
        return file.exists();
    }

    public static void deleteApk(String apkName) {
        deleteFile(getApkDir() + apkName);
    }

}
