/*
 * Cannot be bound, as onBind returns null; each start request, repeated ones included, launches a
 * new CloseAppThread that is given this service.
 */
package com.netease.navigation.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started when the app exits: runs APP.onExit off the main thread, then stops itself.
 */
public class CloseService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		new CloseAppThread(this).start();
	}
}
