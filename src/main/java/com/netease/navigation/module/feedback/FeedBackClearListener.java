/*
 * Handles the confirm button of a dialog by deleting every row under the feedback list URI,
 * passing no selection or arguments.
 */
package com.netease.navigation.module.feedback;

import android.content.DialogInterface;

class FeedBackClearListener implements DialogInterface.OnClickListener {
	final FeedBackListActivity activity;

	FeedBackClearListener(FeedBackListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.getContentResolver().delete(FeedBackListUris.CONTENT_URI, null, null);
	}
	
}
