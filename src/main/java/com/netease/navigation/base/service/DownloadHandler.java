/*
 * Turns DownloadThread messages into notification and toast updates on the looper the handler was
 * bound to. Message 1 carries a DownloadRecord. Below 100 percent it redraws an ongoing progress
 * notification that opens the download tab. At 100 percent it posts an auto-cancel notification
 * that opens the package installer, launches that installer and stops UpdateService. Message 2
 * shows an error toast and stops the service.
 */
package com.netease.navigation.base.service;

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

class DownloadHandler extends Handler {
	DownloadHandler(DownloadThread thread) {
		this.thread = thread;
	}

	final DownloadThread thread;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			Intent intent = null;
			DownloadRecord record = (DownloadRecord) msg.obj;
			// Integer percentage of size over total; e.g. 2,500,000 of 10,000,000 bytes gives 25.
			// The multiply by 100 comes first so that small fractions are not cut to 0 by long
			// division.
			Long percent = record.getSize() * 100L / record.getOffset();
			String notifyText = "" + percent + "%" + "("
					+ DataUtil.formatFileSize(record.getSize()) + "/"
					+ DataUtil.formatFileSize(record.getOffset()) + ")";
			String appName = record.getUrl();
            int notificationId = record.getState();
            // Values under 100 are in progress; 100 or more take the completion branch.
            if (percent < 100) {
                intent = BaseFragmentActivity.createIntent(thread.context, DownloadTabFragment.class.getName(), null);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			thread.service.contentIntent = PendingIntent.getActivity(thread.context, 0, intent,
    					PendingIntent.FLAG_UPDATE_CURRENT);
    			
    			// updateNotification makes a fresh RemoteViews on every call, so all the setters
    			// below must come after it and fill that new object before notify.
    			thread.service.updateNotification(R.drawable.stat_download, Notification.FLAG_ONGOING_EVENT);
    			thread.service.remoteViews.setProgressBar(R.id.progress, 100, percent.intValue(), false);
    			// Titles longer than 8 characters are cut to their first 8 followed by two dots;
    			// shorter names pass unchanged.
    			String newName = appName.length() > 8 ? appName.substring(0, 8)+".." : appName;
    			thread.service.remoteViews.setImageViewResource(R.id.image, R.drawable.icon);
    			thread.service.remoteViews.setTextViewText(R.id.title, newName);
    			thread.service.remoteViews.setTextViewText(R.id.subject, notifyText);
    			thread.service.remoteViews.setViewVisibility(R.id.text, View.GONE);
    			thread.service.remoteViews.setViewVisibility(R.id.progress, View.VISIBLE);
    			// Posting again with the same id replaces the earlier notification instead of
    			// adding another.
    			thread.service.notificationManager.notify(notificationId, thread.service.notification);
            }else {
            	//发送下载成功的通知
    			intent = new Intent(Intent.ACTION_VIEW);
    			// The APK path is rebuilt from the URL with the same getFileName rule
    			// DownloadThread used to name the saved file, so the two must stay in step.
    			String apkfileName = FileUtil.getApkDir()
    					+ thread.service.getFileName(thread.downloadUrl);
    			intent.setDataAndType(
    					Uri.parse("file://" + apkfileName),
    					"application/vnd.android.package-archive");
    			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    			// NEW_TASK is required because the activity is started from a Service context
    			// rather than an Activity.
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			thread.service.contentIntent = PendingIntent.getActivity(thread.context, 0, intent, 0);
    			thread.service.updateNotification(R.drawable.stat_download_ok, Notification.FLAG_AUTO_CANCEL);
    			String newName = appName.length() > 8 ? appName.substring(0, 8)+".." : appName;
                thread.service.remoteViews.setImageViewResource(R.id.image, R.drawable.icon);
    			thread.service.remoteViews.setTextViewText(R.id.title, newName);
    			thread.service.remoteViews.setTextViewText(R.id.subject, notifyText);
    			thread.service.remoteViews.setTextViewText(R.id.text,  thread.service
    					.getString(R.string.download_finish_notify));
    			thread.service.remoteViews.setViewVisibility(R.id.progress,	View.GONE);
    			thread.service.remoteViews.setViewVisibility(R.id.text, View.VISIBLE);
    			thread.service.notificationManager.notify(notificationId, thread.service.notification);
            	ToastHelper.makeText(thread.context, "\""+appName+"\""+
            			thread.service.getString(R.string.download_finish_tips), Toast.LENGTH_SHORT)
    					.show();
            	// The installer opens right away as well as through the notification; stopSelf
            	// then leads to onDestroy, which releases the service's locks.
            	thread.service.startActivity(intent);
            	thread.service.stopSelf();
			}
			break;

		// Sent by DownloadThread when the downloader is not ready or throws, and by
		// DownloadEventForwarder.onError.
		case 2:
			ToastHelper.makeText(thread.context,
					R.string.download_error_tips, Toast.LENGTH_SHORT)
					.show();
			thread.service.stopSelf();
			break;

		default:
			break;
		}
	}
}
