/*
 * Runs the navigation fetch on a background thread and posts its Boolean result to the settings
 * handler as message 1. That message marks the revert finished so the progress loop can close the
 * dialog.
 */
package com.netease.navigation.module.setting;

import android.os.AsyncTask;
import android.os.Message;

import com.netease.navigation.module.navigation.NavigationSync;

class RevertTask extends AsyncTask<Void, Void, Boolean> {
	final SettingActivity activity;
	
	RevertTask(SettingActivity activity){
		this.activity = activity;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return fetchNavigation(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result){
		sendResult(result);
	}
	
	protected void sendResult(Boolean result){
		Message msg = new Message();
		// SettingHandler reads what 1 as the finished signal and obj as the success flag.
		msg.what = 1;
		msg.obj  = result;
		this.activity.handler.sendMessage(msg);
	}
	
	protected Boolean fetchNavigation(Void... params){
		return NavigationSync.fetchNavigation(this.activity);		
	}
}
