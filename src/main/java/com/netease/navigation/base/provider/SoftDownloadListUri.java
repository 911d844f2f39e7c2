/*
 * Content URI for the soft_download_list table; the two literals join into a single path.
 */
package com.netease.navigation.base.provider;

import android.net.Uri;

public final class SoftDownloadListUri {
    public static final Uri uri = Uri.parse("content://com.netease.navigation.provider/"
    		+ "soft_download_list");
}
