/*
 * Sends a reply through MobileAgent and, on success, stores it as a local feedback detail row. It
 * then reports the outcome to the activity's handler, reading the feedback id from the activity
 * when it runs.
 */
package com.netease.navigation.module.feedback;

import android.content.ContentValues;
import android.net.Uri;

import com.netease.agent.MobileAgent;

/**
 * Posts 1 to the activity's handler only when the server returns 200 and the insert yields a row
 * URI, and posts 0 otherwise.
 */
class FeedBackReplyTask implements Runnable {
	final FeedBackDetailListActivity activity;
	final String content;

	FeedBackReplyTask(FeedBackDetailListActivity activity, String content) {
		this.activity = activity;
		this.content = content;
	}

	@Override
	public void run() {
		int result = MobileAgent.sendReply(activity.feedbackId, content);
		if(result == 200){
			ContentValues values = new ContentValues();
			values.put("fid", activity.feedbackId);
			values.put("content", content);
			// Type 0 marks the user's own message, and synced server replies are stored with type
			// 1.
			values.put("type", 0);
			// The row is written only after the server accepted the reply, so a failed send leaves
			// no local copy; a null URI means the insert failed.
			Uri uri = activity.getContentResolver().insert(FeedBackDetailUris.CONTENT_URI, values);
			if (uri != null) {
				activity.handler.sendEmptyMessage(1);
			} else {
				activity.handler.sendEmptyMessage(0);
			}
			
		}else{
			activity.handler.sendEmptyMessage(0);
		}
	}

}
