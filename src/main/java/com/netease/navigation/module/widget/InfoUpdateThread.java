package com.netease.navigation.module.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.netease.navigation.module.info.InfoDataUtils;

/**
 * Runs InfoDataUtils.cacheWidgetTopItems off the broadcast thread; every refresh request starts a
 * new thread. When it stored fresh headlines it asks the widgets to redraw.
 */
class InfoUpdateThread extends Thread {

	final ApperWidgetProvider provider;
	final Context context;
	
	InfoUpdateThread(ApperWidgetProvider p, Context c) {
		this.provider = p;
		this.context = c;
	}
	
	@Override
	public void run() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		long lastUpdate = prefs.getLong("widgetInfoUpdateTime", 0);
		InfoDataUtils.cacheWidgetTopItems(context);
		// Fresh headlines were stored: the widgets show them now rather than at the next system
		// update.
		if (prefs.getLong("widgetInfoUpdateTime", 0) != lastUpdate && prefs.contains("docid0")) {
			context.sendBroadcast(new Intent("com.netease.navigation.action.UPDATE_WIDGET"));
		}
	}
}
