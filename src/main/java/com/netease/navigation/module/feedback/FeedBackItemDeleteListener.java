/*
 * Handles a dialog's confirm button by deleting one feedback, addressed by appending the row id
 * given at construction to the feedback list URI, so id 7 gives CONTENT_URI/7.
 */
package com.netease.navigation.module.feedback;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.net.Uri;

class FeedBackItemDeleteListener implements DialogInterface.OnClickListener {
	final FeedBackListActivity activity;
	final long id;

	FeedBackItemDeleteListener(FeedBackListActivity activity, long id) {
		this.activity = activity;
		this.id = id;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Uri uri = ContentUris.withAppendedId(FeedBackListUris.CONTENT_URI, id);
		activity.getContentResolver().delete(uri, null, null);
	}
	
}
