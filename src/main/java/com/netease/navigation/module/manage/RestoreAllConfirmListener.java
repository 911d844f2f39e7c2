/*
 * On confirmation, starts the download service once for the "sid" of each HashMap in softList,
 * passing null item data; the dialog's button index is not used.
 */
package com.netease.navigation.module.manage;

import android.content.DialogInterface;

import com.netease.navigation.module.download.DownloadStarter;

import java.util.ArrayList;
import java.util.HashMap;

class RestoreAllConfirmListener implements DialogInterface.OnClickListener {

    final BackupFragment fragment;
    final ArrayList softList;

    RestoreAllConfirmListener(BackupFragment fragment, ArrayList softList) {
        this.fragment = fragment;
        this.softList = softList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (Object o : softList) {
            HashMap schemeBrief = (HashMap) o;
            DownloadStarter.startDownloadService(fragment.mActivity,
                    (String) schemeBrief.get("sid"), null);
        }
    }
}
