/*
 * Runs on the main thread and handles the result of sending a feedback message. A what of 0 shows
 * a failure toast; 1 shows a success toast, clears the input box and reloads the conversation.
 */
package com.netease.navigation.module.feedback;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.view.ToastHelper;

class FeedBackDetailHandler extends Handler {
	final FeedBackDetailListActivity activity;
	
	FeedBackDetailHandler(FeedBackDetailListActivity activity){
		this.activity = activity;
	}
	@Override
	public void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
		int what = msg.what;
		// Results are handled only while the activity holds a loading dialog; what values other
		// than 0 or 1 just dismiss it.
		if(activity.loadingDialog != null){
			activity.loadingDialog.dismiss();
			switch (what) {
			case 0:
				ToastHelper.makeText(activity, R.string.feedback_failed_tips, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				ToastHelper.makeText(activity, R.string.feedback_finish_tips, Toast.LENGTH_SHORT).show();
				activity.contentEdit.setText("");
				activity.reloadMessages();
				break;
			default:
				break;
			}
		}
	}
	
}
