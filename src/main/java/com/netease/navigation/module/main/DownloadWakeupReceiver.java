/*
 * Broadcast receiver that, on the wakeup or download-failed action, takes the first soft id from
 * the application's pending queue and starts DownloadService for it, while fewer than three
 * download tasks are running.
 */
package com.netease.navigation.module.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.navigation.APP;
import com.netease.navigation.module.download.DownloadService;

class DownloadWakeupReceiver extends BroadcastReceiver {
  final MainActivity activity;

  DownloadWakeupReceiver(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // MainActivity栈道下载唤醒广播
    String action = intent.getAction();
    if ("com.netease.navigation.wakeup".equals(action)
            || "com.netease.navigation.action.downloadfailed".equals(action)) {
      APP app = (APP) activity.getApplicationContext();
      // Example: pending [a, b] with 2 tasks running means a is removed and started; with 3
      // running nothing changes until the next broadcast.
      if (app.getPendingQueue().size() > 0 && app.getDownloadTasks().size() < 3) {
        String softId = app.getPendingQueue().get(0);
        app.getPendingQueue().remove(0);
        Intent downloadIntent = new Intent(activity, DownloadService.class);
        downloadIntent.putExtra("soft_id", softId);
        downloadIntent.putExtra("thread_type", 2);
        activity.startService(downloadIntent);
      }
    }
  }
}
