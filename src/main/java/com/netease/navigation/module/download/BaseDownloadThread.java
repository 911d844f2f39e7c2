/*
 * Shared base for threads that run one FileDownloader on the calling thread. startDownload
 * registers a DownloadRecord and the task with the app, then runs the download synchronously.
 * Progress goes to ProgressHandler through dispatchProgress, and status changes go to
 * StatusHandler. Both handlers are created with the fields, so they run on the Looper of the
 * thread that constructs this object, not on this thread.
 */
package com.netease.navigation.module.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.netease.navigation.APP;
import com.netease.navigation.R;
import com.netease.navigation.base.constant.types.DownloadRecord;

import java.util.HashMap;

public class BaseDownloadThread extends Thread {

	public BaseDownloadThread(Context context) {
		app = (APP)context.getApplicationContext();
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		preferences = PreferenceManager.getDefaultSharedPreferences(app);
		// notifyTime is still 0 here, because field initialisers run before this body.
		notification = new Notification(R.drawable.stat_download_icon, app.getString(R.string.addto_download_list), notifyTime);
	}
	
	/**
	 * Builds a fresh RemoteViews on every call, so callers must set every view after calling this.
	 * They must also assign contentIntent before calling, since it is copied in here.
	 */
	final void updateNotification(int icon, int flags) {
		notificationView = new RemoteViews(app.getPackageName(), R.layout.notification_layout);
		notification.icon = icon;
		notification.contentView = notificationView;
		notification.contentIntent = contentIntent;
		notification.flags = flags;
	}
	
	
	/**
	 * Stops the download service unless the "launched" preference is set
	 * or downloads are still active.
	 */
	public void stopServiceIfUnused(int id) {
		// The service stops only when both checks pass; a missing preference counts as false.
		if (preferences.getBoolean("launched", false) == false && !app.hasActiveDownloads()) {
			Intent intent = new Intent(app, DownloadService.class); 
			app.stopService(intent);
		}
	}
	
	/**
	 * Sends the record's downloaded size as obj and its state, which holds the auto id, as arg1.
	 * ProgressHandler uses arg1 to find the record again.
	 */
	public void dispatchProgress(int what, DownloadRecord dr, String sid) {
		Message m = progressHandler.obtainMessage(what);
		m.what = what;
		m.obj = dr.getSize();
		m.arg1 = dr.getState();
		progressHandler.sendMessage(m);
		Intent intent = new Intent("com.netease.navigation.download.notify");
		intent.putExtra("msoftid", sid);
		app.sendBroadcast(intent);
	}
	
	/**
	 * Requires downloader, autoId, softId, softName, saveFile and totalLength to be set first, as
	 * ResumeDownloadThread does.
	 */
	public void startDownload() {
		Message m = new Message();
        if ( downloader.isReady()) {
            HashMap map = app.getDownloadRecords();
            // An existing record for this auto id is kept, so its progress survives. A new record
            // stores the total in offset, the name in url and the auto id in state, which are the
            // fields ProgressHandler reads back.
            if(map.get(autoId)==null){
    	            DownloadRecord dr = new DownloadRecord();
    	            dr.setOffset(totalLength);
    	            dr.setUrl(softName);
    	            dr.setSize(0);
    	            dr.setState(autoId);
    	            dr.setPath(saveFile);
    	            map.put(autoId, dr);
            }
            app.putDownloadTask(softId, downloader);  //put the download hashmap.
            statusHandler.sendEmptyMessage(1);
            downloader.start(new DownloadCallback(this));
        } else {
        	// Not ready means no positive length or a path outside the folder. The task is dropped
        	// and marked with status "2", and StatusHandler shows the failure toast and broadcasts
        	// it.
        	app.getDownloadTasks().remove(softId);
			DownloadDb.updateDownloadStatus(app, softId, null,
					"2",
					"\u7ee7\u7eed");
			m.what = 2;
			Bundle data = new Bundle();
			data.putBoolean("downloadFailed", true);
			m.setData(data);
			m.obj = String.format(app.getString(R.string.soft_download_failed), softName);
			statusHandler.sendMessage(m);
        }
	}
	
	protected APP app;
	protected NotificationManager notificationManager;
	protected SharedPreferences preferences;
	protected FileDownloader downloader = null;
	protected Notification notification;
	protected RemoteViews notificationView;
	protected PendingIntent contentIntent;
	protected long notifyTime = 0;
	protected long totalLength = 0;
	protected int autoId = 0;

	protected boolean finished = false;
	protected String softId;
	protected String softName = "";
	protected String saveFile;
	protected boolean progressStored = false;
	protected HashMap softInfo;
	protected Handler progressHandler = new ProgressHandler(this);
	protected Handler statusHandler = new StatusHandler(this);
}
