/*
 * Handles the positive button of the dialog that offers to reuse an account the server already
 * links to the user. It marks the account type as loading and shows the fragment's progress
 * dialog. It then asks the fragment to run task 12 with the stored user id. The result returns
 * through the fragment's handleTaskResult.
 */
package com.netease.navigation.module.detail;

import android.content.Context;
import android.content.DialogInterface;

import com.netease.navigation.R;
import com.netease.navigation.base.constant.types.CheckBindResultInfo;
import com.netease.navigation.module.setting.ShareAccountDao;

class BindConfirmListener implements DialogInterface.OnClickListener {
	private final CommentShareFragment outer;
	private final Context context;
	private final int weiboType;
	private final int bindSubtype;
	private final CheckBindResultInfo bindInfo;

	BindConfirmListener(CommentShareFragment commentShareFragment, Context context,
			int weiboType, int bindSubtype, CheckBindResultInfo info) {
		this.outer = commentShareFragment;
		this.context = context;
		this.weiboType = weiboType;
		this.bindSubtype = bindSubtype;
		this.bindInfo = info;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The fragment clears this loading flag again, for all types, when task 12's result
		// arrives.
		ShareAccountDao.setBindLoading(context, weiboType, 1);
		outer.showDialog(outer.mActivity
				.getString(R.string.binding));
		outer.executeTask(12, bindSubtype,
				bindInfo.userId);
	}
}
