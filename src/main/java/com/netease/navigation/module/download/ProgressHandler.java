/*
 * Redraws the download notification for progress messages with what 1, and switches to an
 * installer prompt when the download completes. It reads the record and computes a percentage.
 * Below 100 it shows an ongoing progress notification that opens the download tab. At 100 it shows
 * an auto-cancelling finished notification and a toast, then opens the package installer.
 * contentIntent is written into the thread before updateNotification copies it.
 */
package com.netease.navigation.module.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.constant.types.DownloadRecord;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.DataUtil;
import com.netease.navigation.http.FileUtil;
import com.netease.navigation.module.manage.DownloadTabFragment;

class ProgressHandler extends Handler {

    final BaseDownloadThread dt;
    
    ProgressHandler(BaseDownloadThread dt) {
        this.dt = dt;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what) {
        case 1:
            // arg1 is normally the auto id that keys the app's records, as set by
            // dispatchProgress; -1 means obj carries the record itself.
            int currentautoId = msg.arg1;
            Long downloaded;
            String fileName;
            String softName;
            Long total;
            DownloadRecord dr = (DownloadRecord)dt.app.getDownloadRecords().get(currentautoId);
            if (msg.arg1 != -1) {
                // A record removed from the map ends handling silently.
                if (dr == null)
                    return;
                downloaded = (Long)msg.obj;
                fileName = dr.getPath();
                softName = dr.getUrl();
                total =  dr.getOffset();
            } else {
                dr = (DownloadRecord)msg.obj;
                currentautoId = dr.getState();
                downloaded = dr.getSize();
                fileName = dr.getPath();
                softName = dr.getUrl();
                total = dr.getOffset();
            }
            
            // For example, 512 of 2048 bytes gives 25; a zero total counts as 100 and takes the
            // finished path.
            Long progressPercent = total > 0 ? downloaded * 100 / total : 100;
            // The byte figures shown here come from the record, not from msg.obj.
            String info = progressPercent + "%(" + DataUtil.formatFileSize(dr.getSize()) + "/" + DataUtil.formatFileSize(dr.getOffset()) + ")";
            
            if (progressPercent >= 100) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String filePath = FileUtil.getApkDir() + fileName;
                intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
                 intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dt.contentIntent = PendingIntent.getActivity(dt.app, 0, intent, 0);

                dt.updateNotification(R.drawable.stat_download_ok, Notification.FLAG_AUTO_CANCEL);
                String titleText = softName;
                // Titles longer than six characters are cut; for example, "Navigator" becomes
                // "Naviga...".
                if (titleText.length() > 6) {
                    titleText = titleText.substring(0,6) + "...";
                }
                dt.notificationView.setImageViewResource(R.id.image, R.drawable.icon);
                dt.notificationView.setTextViewText(R.id.title, titleText);
                dt.notificationView.setTextViewText(R.id.subject, info);
                dt.notificationView.setTextViewText(R.id.text, dt.app.getString(R.string.download_finish_notify));
                dt.notificationView.setViewVisibility(R.id.progress, View.GONE);
                dt.notificationView.setViewVisibility(R.id.text, View.VISIBLE);
                // The auto id doubles as the notification id, so each download keeps one
                // notification that is replaced in place.
                dt.notificationManager.notify(currentautoId, dt.notification);
                ToastHelper.makeText(dt.app, "\"" + softName + "\"" + dt.app.getString(R.string.download_finish_tips), Toast.LENGTH_SHORT).show();
                // Stops the service first, then opens the installer for the APK.
                dt.stopServiceIfUnused(currentautoId);
                
                // Launched from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
                // added above.
                dt.app.startActivity(intent);
            } else {
            
            	  Intent intent = BaseFragmentActivity.createIntent(dt.app, DownloadTabFragment.class.getName(), null);
            	  // CLEAR_TOP with FLAG_UPDATE_CURRENT reuses one tap target that always opens the
            	  // download tab.
            	  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);            	  
                  dt.contentIntent = PendingIntent.getActivity(dt.app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                  dt.updateNotification(R.drawable.stat_download, Notification.FLAG_ONGOING_EVENT);
                  
                  // The bar runs from 0 to 100 and shows the computed percentage.
                  dt.notificationView.setProgressBar(R.id.progress, 100, progressPercent.intValue(), false);
                  String titleText = softName;
                  if (titleText.length() > 6) {
                      titleText = titleText.substring(0,6) + "...";
                  }
                  dt.notificationView.setImageViewResource(R.id.image, R.drawable.icon);
                  dt.notificationView.setTextViewText(R.id.title, titleText);
                  dt.notificationView.setTextViewText(R.id.subject, info);
                  dt.notificationView.setViewVisibility(R.id.text, View.GONE);
                  dt.notificationView.setViewVisibility(R.id.progress, View.VISIBLE);
                  
                  dt.notificationManager.notify(currentautoId, dt.notification);
            }
            break;
        }
    }
}
