/*
 * Handles the positive button of DownloadedFragment's clear-all dialog. For every row in the
 * fragment's downloadedItems it drops the soft id from the pending queue, size cache and info map,
 * and deletes the saved APK file. It also removes the download record and database row, cancels
 * the row's notification and broadcasts a cancel. After all rows are processed it reloads the list
 * once.
 */
package com.netease.navigation.module.manage;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.netease.navigation.http.FileUtil;
import com.netease.navigation.module.download.DownloadDb;
import com.netease.navigation.module.download.DownloadSizeCache;

import java.util.HashMap;

class ClearAllListener
implements DialogInterface.OnClickListener {
    final DownloadedFragment fragment;

    ClearAllListener(DownloadedFragment downloadedFragment) {
        this.fragment = downloadedFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The loop only reads downloadedItems, so indexing by size() stays valid; loadData(0)
        // afterwards rebuilds the list from stored records.
        for (int i = 0; i < this.fragment.downloadedItems.size(); ++i) {
            HashMap item = (HashMap)this.fragment.downloadedItems.get(i);
            String softId = (String)item.get("soft_id");
            // auto_id is unboxed from Integer, so a row without it throws NullPointerException.
            // The same id keys the download record, the database row and the notification.
            int autoId = (Integer)item.get("auto_id");
            this.fragment.mApp.getPendingQueue().remove(softId);
            DownloadSizeCache.removeDownloadSize(this.fragment.mApp, softId);
            FileUtil.deleteApk((String)item.get("save_file"));
            this.fragment.mApp.getDownloadRecords().remove(Integer.valueOf(autoId));
            DownloadDb.deleteByAutoId(this.fragment.mApp.getContentResolver(), autoId);
            this.fragment.mApp.getInfoMap().remove(softId);
            ((NotificationManager)this.fragment.mActivity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(autoId);
            // Receivers get the soft id under msoftid with cancel set to true; DownloadingFragment
            // filters this action and reloads its list.
            Intent intent = new Intent("com.netease.navigation.download.changed");
            intent.putExtra("cancel", true);
            intent.putExtra("msoftid", softId);
            this.fragment.mActivity.sendBroadcast(intent);
        }
        this.fragment.loadData(0);
    }
}
