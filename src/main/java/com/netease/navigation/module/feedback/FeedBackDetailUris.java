/*
 * Holds the content URI and the column list for the feedback details table; the URI's path is the
 * one FeedBackProvider maps to that table.
 */
package com.netease.navigation.module.feedback;

import android.net.Uri;
import android.provider.BaseColumns;

public final class FeedBackDetailUris implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.netease.navigation.provider.feedback/feedback.details");
    public static final String[] PROJECTION = new String[]{"_id", "fid", "time", "content", "type"};
}
