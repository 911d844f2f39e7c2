/*
 * Handles the positive button of the leave-page confirmation by finishing the fragment's host
 * activity, discarding what was entered.
 */
package com.netease.navigation.module.detail;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {

	final CommentShareFragment outer;

	ExitConfirmListener(CommentShareFragment commentShareFragment) {
		this.outer = commentShareFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		outer.mActivity.finish();
	}
}
