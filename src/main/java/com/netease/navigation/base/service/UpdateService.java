/*
 * Download service that holds a partial wake lock and a Wi-Fi lock from onCreate until onDestroy.
 * Each start that carries a url extra spawns a DownloadThread. That thread, its handler and its
 * event forwarder reach back into the package-private fields here to drive a single download
 * notification: downloadTask, remoteViews, notification, contentIntent and notificationId.
 */
package com.netease.navigation.base.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.netease.navigation.R;
import com.netease.navigation.http.Logger;
import com.netease.navigation.module.download.FileDownloader;

public class UpdateService extends Service {

  private DownloadThread downloadThread;
  /**
   * Set by DownloadThread.run before the download starts; DownloadEventForwarder reads the total
   * length from it.
   */
  FileDownloader downloadTask = null;
  private SharedPreferences preferences;
  RemoteViews  remoteViews;          //自定义下载通知
    
  NotificationManager notificationManager;
  String appName;
  Notification notification;         //下载通知
  PendingIntent  contentIntent;      //下载管理
  
  /**
   * Every notify call uses this one id, so each update replaces the same notification.
   */
  int notificationId= 10000;
  
  private WakeLock wakeLock;
  private WifiLock wifiLock;
  
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appName = getString(R.string.app_name);
		
	    notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    wakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UpdateThread");
	    wifiLock = ((WifiManager)getSystemService(WIFI_SERVICE)).createWifiLock("UpdateThread");
	    notification  = new Notification(R.drawable.stat_download_icon,
	                                         getString(R.string.addto_download_list),
	                                         System.currentTimeMillis());
	    preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    // Locks are taken once for each service instance and released only in onDestroy, which
	    // follows the handler's stopSelf.
	    acquireLocks();
	}
	
	/**
	 * 每次启动的时候执行线程
	 */
	@Override
	public void onStart(Intent intent, int startId) {
	    // A null intent stops the service at once, with no download.
	    if (intent == null) {
	      stopSelf();
	      return;
	    }
	    String url = intent.getStringExtra("url");
	    downloadThread = new DownloadThread(this, this, url);
	    downloadThread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseLocks();
	}
  
	  private void acquireLocks()
	  {
	    if (wakeLock != null)
	      wakeLock.acquire();
	    if (wifiLock != null)
	      wifiLock.acquire();
	  }

	  private void releaseLocks()
	  {
	    // The isHeld checks keep release from running on a lock that is not currently held.
	    if ((wifiLock != null) && (wifiLock.isHeld()))
	    {
	      Logger.info("TThread releaseLock mWifiLock");
	      wifiLock.release();
	    }
	    if ((wakeLock != null) && (wakeLock.isHeld()))
	      wakeLock.release();
	  }
  
	  final void updateNotification(int resId, int flags) {
	      // Replaces the RemoteViews on every call; callers fill the new one in afterwards and
	      // then post the notification.
	      remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
	      notification.icon  = resId;
		  notification.contentView = remoteViews;
		  notification.contentIntent = contentIntent;
		  notification.flags = flags;
	  }
	  
	  public String getFileName(String url){
			// Keeps everything after the last slash; e.g. ".../files/app.apk" gives "app.apk". A
			// URL with no slash keeps the whole string, and names over 128 characters fall back to
			// a fixed name.
			String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
			if(fileName.length()>128)
				 return "neteasenavigation.apk";
		 else
		      return fileName;
		}
}
