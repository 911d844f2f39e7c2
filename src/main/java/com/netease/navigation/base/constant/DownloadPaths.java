/*
 * Holds the picture download directory, built once at class load under external storage.
 */
package com.netease.navigation.base.constant;

import android.os.Environment;

/**
 * 保存下载文件的地址
 */
public final class DownloadPaths {
    public static final String downloadDir = Environment.getExternalStorageDirectory() + "/acmesoft/navigation/acmesoft_down_pic/";
}
