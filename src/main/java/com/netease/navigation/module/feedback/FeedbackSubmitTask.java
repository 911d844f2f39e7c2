/*
 * Runs on a worker thread to send one feedback message and record it locally, then reports 1 on
 * success or 0 on failure to the activity's handler.
 */
package com.netease.navigation.module.feedback;

import android.content.ContentValues;
import android.text.TextUtils;

import com.netease.agent.MobileAgent;

class FeedbackSubmitTask implements Runnable {
    final CreateNewFeedBackActivity activity;
    final String content;

    FeedbackSubmitTask(CreateNewFeedBackActivity activity, String content) {
        this.activity = activity;
        this.content = content;
    }

    public void run() {
        String fid = MobileAgent.sendFeedback(this.activity.emailEdit.getText().toString(), this.content);
        // An empty id from the send counts as failure, and nothing is stored.
        if (!TextUtils.isEmpty(fid)) {
            ContentValues values = new ContentValues();
            values.put("fid", fid);
            values.put("content", this.content);
            // Type 0 makes the provider also create the row in the feedbacks table when none
            // exists for this id.
            values.put("type", Integer.valueOf(0));
            if (this.activity.getContentResolver().insert(FeedBackDetailUris.CONTENT_URI, values) != null) {
                this.activity.handler.sendEmptyMessage(1);
            } else {
                this.activity.handler.sendEmptyMessage(0);
            }
        } else {
            this.activity.handler.sendEmptyMessage(0);
        }
    }
}
