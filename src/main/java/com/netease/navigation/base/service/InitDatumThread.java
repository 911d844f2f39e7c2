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
		if (pendingSize <= 0) {
			HashMap dbSizes = DownloadDb
					.getDownloadSizes(service.app.getContentResolver());
			service.app.getPendingItems().putAll(dbSizes);
		}
		
		// 杀死可能存在的未杀掉的通知栏进度条
		ArrayList<HashMap<String, Object>> pendingIds = DownloadDb
		.getPendingAutoIds(service.app.getContentResolver());
		HashMap<String, Object> items;
		for (int i = 0; i < pendingIds.size(); i++) {
			items = pendingIds.get(i);
			int notifyId;
			try {
				notifyId = Integer
						.parseInt(items.get("auto_id") == null ? "" : items
								.get("auto_id").toString());
				service.notificationManager.cancel(notifyId);
			} catch (NumberFormatException e) {
			}
		}

		int reutrnLen = service.app.getPendingQueue().size();
		if (reutrnLen <= 0) {
			// 获取DownloadQueue的list
			ArrayList<HashMap<String, Object>> items2 = DownloadDb
					.getDownloadingList(service.app.getContentResolver(),
							service.app);

			for (int i = 0; i < items2.size(); i++) {
				HashMap<String, Object> item = items2.get(i);
				String soft_id = item.get("soft_id") == null ? "" : item
						.get("soft_id").toString();
				service.app.getPendingQueue().add(soft_id);
			}
		}
		if (NetworkUtils.isNetworkAvailable(service)) {
			GetBindUserInfoThread thread = new GetBindUserInfoThread(service.app,service.preferences.getString("cookie", ""),null);
			thread.run();
			NavigationSync.reportInstalled(service.app);
		}
		// 启动后台轮询服务
		if (service.preferences.getBoolean("push_switcher", true) && (!AppUtil.isServiceRunning(service, "com.netease.navigation.module.setting.PushService"))) {
			Intent pushService = new Intent(service,	PushService.class);
			service.startService(pushService);
		}
		service.stopSelf();
	}
}
