/*
 * Turns the status codes posted by BaseDownloadThread into toasts and broadcasts, on the Looper of
 * the thread that built it. The codes mirror MultiDownloadHandler, but every extra uses the
 * thread's own softId.
 */
package com.netease.navigation.module.download;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.Logger;

class StatusHandler extends Handler {

	final BaseDownloadThread thread;
	
	StatusHandler(BaseDownloadThread dt) {
		this.thread = dt;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle b = msg.getData();
		// Messages sent with sendEmptyMessage carry an empty bundle, so this reads false.
		boolean downFail = b.getBoolean("downloadFailed",false);
		switch (msg.what) {
		case 1:
			Intent intent = new Intent("com.netease.navigation.download.started");
			// Sent by startDownload just before the transfer begins.
			intent.putExtra("msoftid", thread.softId);
			thread.app.sendBroadcast(intent);
			break;
		case 2:
			if (msg.obj != null) {
				String text = (String) msg.obj;
				ToastHelper.makeText(thread.app, text, Toast.LENGTH_SHORT).show();
			}
			intent = new Intent("com.netease.navigation.download.changed");
			intent.putExtra("msoftid", thread.softId);
			thread.app.sendBroadcast(intent);
			if (downFail) {
				// A failed download also clears its notification, which uses the auto id as its
				// id.
				thread.notificationManager.cancel(thread.autoId);
				// The changed intent is resent under the failure action, with the same extra.
				intent.setAction("com.netease.navigation.action.downloadfailed");
				thread.app.sendBroadcast(intent);
			}
			break;
		case 3:
			Logger.info("TThread send broadcast");
			intent = new Intent("com.netease.navigation.download.changed");
			intent.putExtra("msoftid", thread.softId);
			thread.app.sendBroadcast(intent);
			Intent localIntent = new Intent("com.netease.navigation.wakeup");
			thread.app.sendBroadcast(localIntent);
			break;
		case 4:
			ToastHelper.makeText(thread.app,R.string.download_failed, Toast.LENGTH_LONG).show();
			intent = new Intent("com.netease.navigation.action.downloadfailed");
			intent.putExtra("msoftid", thread.softId);
			thread.app.sendBroadcast(intent);
			break;
		}
	}
}
