/*
 * Runs two MobileAgent setup calls, config initialisation and then an activation check, on an
 * AsyncTask worker thread, keeping only the application context of the passed one.
 */
package com.netease.navigation.module.main;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.agent.MobileAgent;

class BackgroundInitTask extends AsyncTask {
  private Context appContext;

  BackgroundInitTask(Context context) {
    this.appContext = context.getApplicationContext();
  }


  @Override
  protected Object doInBackground(Object[] params) {
    // 在后台线程执行，失败时忽略
    try {
      // If initConfig throws, checkActivation is skipped, because both calls share one try block.
      MobileAgent.initConfig(appContext);
      MobileAgent.checkActivation(appContext);
    } catch (Exception e) {

    }
    return null;
  }
}
