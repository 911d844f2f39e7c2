/*
 * Service that caches the notification manager, the application object and the default preferences
 * in onCreate. On each start it spawns an InitDatumThread, which reads these fields and stops the
 * service when it is done.
 */
package com.netease.navigation.base.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.netease.navigation.APP;
import com.netease.navigation.http.Logger;

/**
 * 在程序进入后准备一些全局变量，或延时的数据进入内存
 */

public class InitAppDatumService extends Service {

	NotificationManager notificationManager;
	SharedPreferences preferences;
  APP app; 

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		app = (APP) getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Logger.info("InitAppDatumService is start" + System.currentTimeMillis());
		super.onStart(intent, startId);
		// Every start launches its own thread, and all of them share these service fields and the
		// application's pending collections.
		InitDatumThread thread = new InitDatumThread(this);
		thread.start();
	}

}
