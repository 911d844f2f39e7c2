/*
 * Handles the confirm button of the bind prompt by starting loader 3 with BindLoaderCallbacks for
 * the user id from the check result and the task's bind type. restartLoader replaces an existing
 * loader 3, so each confirmation runs a new load instead of returning earlier data.
 */
package com.netease.navigation.module.account;

import android.content.DialogInterface;

import com.netease.navigation.base.constant.types.CheckBindResultInfo;

class BindConfirmListener implements DialogInterface.OnClickListener {

    final CheckBindTask task;

    final CheckBindResultInfo info;

    BindConfirmListener(CheckBindTask checkTask, CheckBindResultInfo result) {
        task = checkTask;
        info = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (task.fragment.getLoaderManager().getLoader(3) == null) {
            task.fragment.getLoaderManager().initLoader(3, null,
                    new BindLoaderCallbacks(task.fragment, info.userId, task.bindType));
        } else {
            task.fragment.getLoaderManager().restartLoader(3, null,
                    new BindLoaderCallbacks(task.fragment, info.userId, task.bindType));
        }
    }

}
