/*
 * Runs in the background, pulls new replies for every stored feedback thread, stores each reply as
 * a detail row and raises at most one notification. It reads all fids through the list URI, passes
 * them to MobileAgent.fetchMessages and inserts the results through the detail URI with type 1.
 * The notification target then depends on how many distinct threads got replies.
 */
package com.netease.navigation.module.feedback;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.netease.agent.MessageInfo;
import com.netease.agent.MobileAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class FeedBackSyncThread extends Thread {
	final FeedBackReceiver receiver;
	final Context context;

	FeedBackSyncThread(FeedBackReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public void run() {
		Cursor cursor = context.getContentResolver().query(FeedBackListUris.CONTENT_URI,
				new String[]{"fid"},
				null,
				null,
				null);
		List<String> fids = new ArrayList<String>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				fids.add(cursor.getString(0));
			}
			cursor.close();
		}

		// With no stored feedback there is nothing to ask about, so the network call and the
		// notification are both skipped.
		if (!fids.isEmpty()) {
			List<MessageInfo> messages = MobileAgent.fetchMessages(fids);
			if (messages == null) {
				messages = new ArrayList<MessageInfo>();
			}
			Set<String> changedFids = new HashSet<String>();
			for (MessageInfo info : messages) {
				ContentValues values = new ContentValues();
				values.put("fid", info.getName());
				values.put("time", info.getDate().getTime());
				values.put("content", info.getValue());
				values.put("type", 1);
				context.getContentResolver().insert(FeedBackDetailUris.CONTENT_URI, values);
				changedFids.add(info.getName());
			}
			Intent intent = new Intent();
			// Replies in several threads open the list. Replies in exactly one thread open that
			// thread, so message 0 carries its fid. No replies post nothing.
			if (changedFids.size() > 1) {
				intent.setClass(context, FeedBackListActivity.class);
				receiver.showReplyNotification(context, intent);
			} else if (changedFids.size() == 1) {
				intent.setClass(context, FeedBackDetailListActivity.class);
				String fid = messages.get(0).getName();
				intent.putExtra("fid", fid);
				receiver.showReplyNotification(context, intent);
			}
		}
	}
}
