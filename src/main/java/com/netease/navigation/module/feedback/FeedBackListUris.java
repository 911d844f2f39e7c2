/*
 * Holds the content URI and the column list for the feedbacks table; column 1 is "fid", which
 * FeedBackListActivity reads by index.
 */
package com.netease.navigation.module.feedback;

import android.net.Uri;
import android.provider.BaseColumns;

public final class FeedBackListUris implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.netease.navigation.provider.feedback/feedbacks");
    public static final String[] PROJECTION = new String[]{"_id", "fid", "time", "content", "reply", "read"};
}
