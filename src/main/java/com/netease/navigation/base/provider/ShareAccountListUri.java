/*
 * Content URI addressing the share_account_list table through the navigation provider.
 */
package com.netease.navigation.base.provider;

import android.net.Uri;

public class ShareAccountListUri {
    public static final Uri uri = Uri
            .parse("content://com.netease.navigation.provider/share_account_list");
}
