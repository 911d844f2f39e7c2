package com.netease.navigation.module.feedback;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

class FeedBackItemDeleteListener implements DialogInterface.OnClickListener {
	final FeedBackListActivity activity;
	final Cursor cursor;

	FeedBackItemDeleteListener(FeedBackListActivity activity, Cursor cursor) {
		this.activity = activity;
		this.cursor = cursor;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The id is read from column 0 when the dialog button is clicked. The cursor must still be
		// open and on the chosen row.
		Uri uri = ContentUris.withAppendedId(FeedBackListUris.uri, cursor.getInt(0));
		activity.getContentResolver().delete(uri, null, null);
	}
	
}
