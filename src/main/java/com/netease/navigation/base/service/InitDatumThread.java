/*
 * Startup worker that rebuilds in-memory download state from the download database and cancels
 * leftover progress notifications. When the network is up, it refreshes bound-user info and
 * reports installed apps. It starts the push service if that is enabled. It depends on the fields
 * InitAppDatumService sets in onCreate and ends by stopping that service.
 */
package com.netease.navigation.base.service;

import android.content.Intent;

import com.netease.navigation.http.AppUtil;
import com.netease.navigation.http.NetworkUtils;
import com.netease.navigation.module.download.DownloadDb;
import com.netease.navigation.module.navigation.NavigationSync;
import com.netease.navigation.module.setting.PushService;
import com.netease.navigation.module.setting.bind.GetBindUserInfoThread;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取本地的Pending下载的soft_id
 */

class InitDatumThread extends Thread {
	
	InitDatumThread(InitAppDatumService service) {
		this.service = service;
	}

	final InitAppDatumService service;

	@Override
	public void run() {
		final int pendingSize = service.app.getPendingItems().size();
		// Database sizes are loaded only when the in-memory pending map is empty, so a map that is
		// already filled is left as is.
		if (pendingSize <= 0) {
			HashMap dbSizes = DownloadDb
					.getDownloadSizes(service.app.getContentResolver());
			service.app.getPendingItems().putAll(dbSizes);
		}
		
		// 杀死可能存在的未杀掉的通知栏进度条
		ArrayList<HashMap<String, Object>> pendingIds = DownloadDb
		.getPendingAutoIds(service.app.getContentResolver());
		HashMap<String, Object> pendingId;
		for (int i = 0; i < pendingIds.size(); i++) {
			pendingId = pendingIds.get(i);
			int notifyId;
			// A missing auto_id becomes an empty string, which parseInt rejects; the exception is
			// swallowed, so a bad row only skips its own cancel.
			try {
				notifyId = Integer
						.parseInt(pendingId.get("auto_id") == null ? "" : pendingId
								.get("auto_id").toString());
				service.notificationManager.cancel(notifyId);
			} catch (NumberFormatException e) {
			}
		}

		int queueSize = service.app.getPendingQueue().size();
		// As with pending items, the queue is refilled only when empty; a null soft_id is queued
		// as an empty string.
		if (queueSize <= 0) {
			// 获取DownloadQueue的list
			ArrayList<HashMap<String, Object>> downloading = DownloadDb
					.getDownloadingList(service.app.getContentResolver(),
							service.app);

			for (int i = 0; i < downloading.size(); i++) {
				HashMap<String, Object> item = downloading.get(i);
				String softId = item.get("soft_id") == null ? "" : item
						.get("soft_id").toString();
				service.app.getPendingQueue().add(softId);
			}
		}
		if (NetworkUtils.isNetworkAvailable(service)) {
			GetBindUserInfoThread thread = new GetBindUserInfoThread(service.app,service.preferences.getString("cookie", ""),null);
			// run() is called directly, so the user-info request executes on this thread and
			// finishes before reportInstalled starts.
			thread.run();
			NavigationSync.reportInstalled(service.app);
		}
		// 启动后台轮询服务
		if (service.preferences.getBoolean("push_switcher", true) && (!AppUtil.isServiceRunning(service, "com.netease.navigation.module.setting.PushService"))) {
			// Reached only when the push_switcher preference is on (default true) and the push
			// service is not already running.
			Intent pushService = new Intent(service,	PushService.class);
			service.startService(pushService);
		}
		// Reached on every path above, so the service always stops once this work ends.
		service.stopSelf();
	}
}
