/*
 * Sets read to 1 on the feedbacks rows whose fid matches the detail screen's feedbackId, off the
 * main thread, so the conversation no longer counts as unread.
 */
package com.netease.navigation.module.feedback;

import android.content.ContentValues;

class MarkReadThread extends Thread {
    final FeedBackDetailListActivity activity;

    MarkReadThread(FeedBackDetailListActivity activity) {
        this.activity = activity;
    }

    public void run() {
        ContentValues values = new ContentValues();
        values.put("read", Integer.valueOf(1));
        this.activity.getContentResolver().update(FeedBackListUris.CONTENT_URI, values, "fid=?", new String[]{this.activity.feedbackId});
    }
}
