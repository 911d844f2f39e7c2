/*
 * Handles the negative button of the dialog offering to reuse an existing account. Declining
 * starts a fresh login for the stored type through the fragment, and the outcome returns to
 * onActivityResult with request code 0.
 */
package com.netease.navigation.module.detail;

import android.content.Context;
import android.content.DialogInterface;

class WeiboLoginClickListener implements DialogInterface.OnClickListener {
	private final CommentShareFragment outer;
	private final Context context;
	private final int weiboType;

	WeiboLoginClickListener(CommentShareFragment commentShareFragment, Context context, int weiboType) {
		this.outer = commentShareFragment;
		this.context = context;
		this.weiboType = weiboType;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		outer.startWeiboLogin(context, weiboType);
	}
}
