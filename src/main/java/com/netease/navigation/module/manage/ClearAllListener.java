package com.netease.navigation.module.manage;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;

import com.netease.navigation.http.FileUtil;
import com.netease.navigation.module.download.DownloadDb;
import com.netease.navigation.module.download.DownloadSizeCache;

import java.util.HashMap;

/**
 * Positive-button handler for clear-all. For each finished download it removes the waiting-queue
 * entry, cached size, APK file, notification id, database row and download state, then reloads.
 */
class ClearAllListener
implements DialogInterface.OnClickListener {
    final DownloadedFragment fragment;

    ClearAllListener(DownloadedFragment downloadedFragment) {
        this.fragment = downloadedFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        // Iterates downloadedItems without removing from it; the list is refreshed only by
        // loadData after the loop.
        for (int i = 0; i < this.fragment.downloadedItems.size(); ++i) {
            HashMap hashMap = (HashMap)this.fragment.downloadedItems.get(i);
            String string = (String)hashMap.get("soft_id");
            // auto_id serves as both the notification id and the database key, so one value
            // cancels the notification and deletes the row.
            int n2 = (Integer)hashMap.get("auto_id");
            this.fragment.mApp.getPendingQueue().remove(string);
            DownloadSizeCache.removeDownloadSize(this.fragment.mApp, string);
            FileUtil.deleteApk((String)hashMap.get("save_file"));
            this.fragment.mApp.getDownloadRecords().remove(Integer.valueOf(n2));
            DownloadDb.deleteByAutoId(this.fragment.mApp.getContentResolver(), n2);
            this.fragment.mApp.getInfoMap().remove(string);
            ((NotificationManager)this.fragment.mActivity.getSystemService("notification")).cancel(n2);
            // DownloadingFragment listens for this action, so it reloads after each cancelled
            // softId.
            Intent intent = new Intent("com.netease.navigation.download.changed");
            intent.putExtra("cancel", true);
            intent.putExtra("msoftid", string);
            this.fragment.mActivity.sendBroadcast(intent);
        }
        this.fragment.loadData(0);
    }
}
