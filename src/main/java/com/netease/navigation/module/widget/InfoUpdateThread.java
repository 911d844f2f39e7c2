/*
 * Runs InfoDataUtils.cacheWidgetTopItems on a background thread; the widget provider starts it
 * when its cached headlines are missing or stale.
 */
package com.netease.navigation.module.widget;

import android.content.Context;

import com.netease.navigation.module.info.InfoDataUtils;

class InfoUpdateThread extends Thread {

	final ApperWidgetProvider provider;
	final Context context;
	
	InfoUpdateThread(ApperWidgetProvider provider, Context context) {
		this.provider = provider;
		this.context = context;
	}
	
	@Override
	public void run() {
		InfoDataUtils.cacheWidgetTopItems(context);
	}
}
