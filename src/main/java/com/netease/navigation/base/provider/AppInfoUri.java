/*
 * Content URI addressing the info_app table through the navigation provider.
 */
package com.netease.navigation.base.provider;

import android.net.Uri;

public class AppInfoUri {

    public static final Uri uri = Uri
            .parse("content://com.netease.navigation.provider/info_app");
}
