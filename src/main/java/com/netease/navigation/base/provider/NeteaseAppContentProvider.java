/*
 * Content provider for the navigation database. onCreate hands the base class its database helper,
 * and two static helpers build provider URIs that carry a group-by or a raw SQL query parameter.
 */
package com.netease.navigation.base.provider;

import android.net.Uri;

public class NeteaseAppContentProvider extends BaseContentProvider {

    @Override
    public boolean onCreate() {
        dbHelper = new NavigationDatabaseHelper(getContext());
        return true;
    }

    public static Uri getGroupByUri(String contentUri, String groupBy) {
        return Uri.parse("content://com.netease.navigation.provider/" + contentUri + "?groupby=" + groupBy);
    }

    public static Uri getRawSqlUri(String contentUri, String rawSql) {
        Uri uri = Uri.parse("content://com.netease.navigation.provider/" + contentUri);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("rawSql", rawSql);
        return builder.build();
    }

}
