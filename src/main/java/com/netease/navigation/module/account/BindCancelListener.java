/*
 * Handles the decline button of the bind prompt shown by CheckBindTask: it closes the progress
 * dialog and opens the bind page for the same account type.
 */
package com.netease.navigation.module.account;

import android.content.DialogInterface;

import com.netease.navigation.module.setting.bind.WeiboBindHelper;

class BindCancelListener implements DialogInterface.OnClickListener {

    final CheckBindTask task;

    final int bindType;

    BindCancelListener(CheckBindTask checkTask, int type) {
        task = checkTask;
        bindType = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // open token binding page
        task.fragment.dismissProgress();
        WeiboBindHelper.startWeiboBind(task.fragment.mActivity, bindType);
    }

}
