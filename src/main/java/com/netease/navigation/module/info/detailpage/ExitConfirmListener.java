/*
 * Dialog click handler that finishes the given InfoCommentFragment's activity, whatever button is
 * passed; that fragment attaches it to its exit confirmation.
 */
package com.netease.navigation.module.info.detailpage;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    final InfoCommentFragment fragment;

    ExitConfirmListener(InfoCommentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.mActivity.finish();
    }
}
