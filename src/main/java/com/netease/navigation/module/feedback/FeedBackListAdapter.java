/*
 * Fills each feedback list row from a cursor over feedback threads: the opening message, its
 * formatted time, the latest reply or a placeholder, and a read or unread icon.
 */
package com.netease.navigation.module.feedback;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.netease.navigation.R;

class FeedBackListAdapter extends SimpleCursorAdapter {
	final FeedBackListActivity activity;
	public FeedBackListAdapter(FeedBackListActivity activity, Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.activity = activity;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Columns are read by position rather than through the from/to mapping: 2 is time, 3
		// content, 4 reply and 5 read. This matches the feedbacks table order when the query
		// selects every column.
		TextView content = (TextView) view
				.findViewById(R.id.feedback_content);
		content.setText(cursor.getString(3));
		TextView time = (TextView) view.findViewById(R.id.feedback_time);
		time.setText(FeedBackUtils.formatTime(activity,
				cursor.getLong(2), true));
		TextView reply = (TextView) view.findViewById(R.id.feedback_reply);
		ImageView img = (ImageView) view.findViewById(R.id.feedback_img);
		if(TextUtils.isEmpty(cursor.getString(4))){
			reply.setText(R.string.no_feedback);
		}else{
			reply.setText(cursor.getString(4));
		}
		// A read value of 0 marks the thread unread; any other value shows the read icon.
		if(cursor.getInt(5) == 0){
			img.setImageResource(R.drawable.feedback_no_read);
		}else{
			img.setImageResource(R.drawable.feedback_read);
		}
	}
	
}
