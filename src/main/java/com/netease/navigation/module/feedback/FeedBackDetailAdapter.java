/*
 * Binds one feedback conversation's messages to list rows drawn as chat bubbles. The type value at
 * cursor index 4 picks the bubble drawable, the side the bubble sits on and which side gets the
 * wide margin. Each row's time, at index 2, goes through FeedBackUtils.formatTime with the full
 * date and time.
 */
package com.netease.navigation.module.feedback;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.netease.navigation.R;

class FeedBackDetailAdapter extends SimpleCursorAdapter {
	final FeedBackDetailListActivity activity;
	private int bubbleMargin;
	private int bubbleOffset;
	private int bubblePadding;

	public FeedBackDetailAdapter(FeedBackDetailListActivity activity,
			Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.activity = activity;
		// Margins are fixed in dp and converted to pixels once here: at density 2.0, bubbleMargin
		// is 10 px and bubbleOffset 100 px, so each bubble leaves a 100 px gap on its far side.
		float density = activity.getResources().getDisplayMetrics().density;
		bubbleMargin = (int) (5 * density);
		bubbleOffset = (int) (50 * density);
		bubblePadding = (int) context.getResources().getDimension(
				R.dimen.feedback_bubble_padding);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		LinearLayout panel = (LinearLayout) view
				.findViewById(R.id.feedback_item_panel);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) panel.getLayoutParams();
		View content = view.findViewById(R.id.feedback_content);
		// column 4 is the message type: non-zero for sent messages
		if (cursor
				.getInt(4) != 0) {
			content.setBackgroundResource(R.drawable.message_sent);
			params.setMargins(bubbleMargin, params.topMargin, bubbleOffset,
					params.bottomMargin);
			params.gravity = Gravity.LEFT;
		} else {
			content.setBackgroundResource(R.drawable.message_received);
			params.setMargins(bubbleOffset, params.topMargin, bubbleMargin,
					params.bottomMargin);
			params.gravity = Gravity.RIGHT;
		}
		// Padding is set after the background because setBackgroundResource replaces the view's
		// padding with the drawable's own. Both branches set both margins and the gravity because
		// recycled rows keep the previous row's layout params. Rows with a nonzero type include
		// the replies FeedBackSyncThread stores with type 1.
		content.setPadding(bubblePadding, bubblePadding, bubblePadding,
				bubblePadding);
		TextView time = (TextView) view.findViewById(R.id.feedback_time);
		time.setText(FeedBackUtils.formatTime(activity,
				cursor.getLong(2),
				true));
	}

}
