/*
 * Content URI addressing the app_list table through the navigation provider.
 */
package com.netease.navigation.base.provider;

import android.net.Uri;

public class AppListUri {
    public static final Uri uri = Uri
            .parse("content://com.netease.navigation.provider/app_list");
}
