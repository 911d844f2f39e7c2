/*
 * Starts a FeedBackSyncThread whenever the feedback-received broadcast action arrives, handing it
 * this receiver and the context; other actions are ignored. showReplyNotification builds the reply
 * notification text from string resources for a caller that supplies the intent to open.
 */
package com.netease.navigation.module.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.navigation.R;

public class FeedBackReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.netease.navigation.feedback.FEEDBACK_RECEIVED".equals(action)) {
            new FeedBackSyncThread(this, context).start();
        }
    }

    final void showReplyNotification(Context context, Intent listIntent) {
        FeedBackUtils.showNotification(context, R.drawable.icon, context.getString(R.string.feedback_reply), context.getString(R.string.app_name), context.getString(R.string.feedback_reply), listIntent, 0);
    }
}
