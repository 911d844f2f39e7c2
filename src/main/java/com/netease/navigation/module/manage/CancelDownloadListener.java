/*
 * Handles the confirm button of a cancel-download dialog for one row of the downloading list. It
 * stops or dequeues the task, then erases its file, download record, database row, cached info and
 * notification, reloads the list and broadcasts the change. The row map supplies auto_id, soft_id
 * and save_file, and auto_id is used both as the notification id and as the record key. A
 * RemoveFileTask is posted to clear the cached download size for the same soft id.
 */
package com.netease.navigation.module.manage;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.Button;

import com.netease.navigation.R;
import com.netease.navigation.http.FileUtil;
import com.netease.navigation.module.download.DownloadDb;
import com.netease.navigation.module.download.FileDownloader;

import java.util.HashMap;

class CancelDownloadListener implements android.content.DialogInterface.OnClickListener
{
    final DownloadingFragment downloadFragment;

    /**
     * Row map of the task being cancelled; it must hold an Integer auto_id and a String soft_id,
     * or the casts in onClick throw.
     */
    final HashMap taskInfo;

    CancelDownloadListener(DownloadingFragment downloadingfragment, HashMap taskInfo)
    {
        downloadFragment = downloadingfragment;
        this.taskInfo = taskInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        int autoId = ((Integer)taskInfo.get("auto_id")).intValue();
        String softId = (String)taskInfo.get("soft_id");
        // A running task is in the download-tasks map and a waiting one is only in the pending
        // queue, so each branch removes the soft id from one of the two.
        FileDownloader filedownloader = (FileDownloader)downloadFragment.mApp.getDownloadTasks().get(softId);
        if(filedownloader != null)
        {
            // The downloader is paused before its map entry is dropped, so it is stopped while
            // still reachable.
            filedownloader.pause();
            downloadFragment.mApp.getDownloadTasks().remove(softId);
        } else
        {
            downloadFragment.mApp.getPendingQueue().remove(softId);
        }
        (new Handler()).post(new RemoveFileTask(this, softId));
        FileUtil.deleteApk((String)taskInfo.get("save_file"));
        downloadFragment.mApp.getDownloadRecords().remove(Integer.valueOf(autoId));
        DownloadDb.deleteByAutoId(downloadFragment.mApp.getContentResolver(), autoId);
        downloadFragment.mApp.getInfoMap().remove(softId);
        // The list reloads only after every store has dropped the task, so the cancelled row does
        // not come back.
        downloadFragment.loadData(0);
        ((NotificationManager)downloadFragment.mActivity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(autoId);
        Intent intent = new Intent("com.netease.navigation.download.changed");
        intent.putExtra("cancel", true);
        intent.putExtra("msoftid", softId);
        downloadFragment.mActivity.sendBroadcast(intent);
        Button button = (Button)downloadFragment.getView().findViewById(R.id.downloading_all_button);
        // The wakeup broadcast goes out only while the all-downloads button is visible and its
        // label equals manage_downlaod_all_pause, compared ignoring case.
        if(button.isShown() && button.getText().toString().equalsIgnoreCase(downloadFragment.getString(R.string.manage_downlaod_all_pause)))
        {
            Intent wakeupIntent = new Intent("com.netease.navigation.wakeup");
            downloadFragment.mActivity.sendBroadcast(wakeupIntent);
        }
    }
}
