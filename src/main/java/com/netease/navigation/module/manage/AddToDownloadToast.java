/*
 * Shows a long toast with the addto_download_list text in the activity of the owner's fragment
 * each time it runs, and keeps no other state.
 */
package com.netease.navigation.module.manage;

import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.view.ToastHelper;

class AddToDownloadToast implements Runnable {

    final DownloadCallbackListener owner;

    AddToDownloadToast(DownloadCallbackListener pOwner) {
        owner = pOwner;
    }

    @Override
    public void run() {
        ToastHelper.makeText(owner.fragment.mActivity, R.string.addto_download_list, Toast.LENGTH_LONG)
                .show();
    }
}
