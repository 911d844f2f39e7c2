/*
 * Background service whose intent carries a thread_type extra that picks the work to do. A value
 * of 1 starts a SoftDownloadTask with the soft_id and soft_info extras, and 2 starts a
 * ResumeDownloadThread whose URL is read from the soft_id extra. Each start launches a new thread,
 * and binding is not supported because onBind returns null.
 */
package com.netease.navigation.module.download;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;

public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent is ignored, as is any thread_type other than 1 or 2.
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			int threadType = bundle.getInt("thread_type");
			if(threadType == 1) {
				startSoftDownload(bundle);
			} else if(threadType == 2) {
				startUpgradeFetch(bundle);
			}
		}
	}
	
	public void startSoftDownload(Bundle bundle) {
		String softId = bundle.getString("soft_id");
		HashMap softInfo = (HashMap)bundle.getSerializable("soft_info");
		SoftDownloadTask sdt = new SoftDownloadTask(softId, softInfo, this);
		sdt.start();
	}
	
	public void startUpgradeFetch(Bundle bundle) {
		// The upgrade URL travels in the soft_id extra, not in a separate key.
		String originalUrl = bundle.getString("soft_id");
		ResumeDownloadThread task = new ResumeDownloadThread(originalUrl, this);
		task.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
