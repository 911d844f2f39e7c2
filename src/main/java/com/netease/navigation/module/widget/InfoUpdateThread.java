package com.netease.navigation.module.widget;

import android.content.Context;

import com.netease.navigation.module.info.InfoDataUtils;

/**
 * Runs InfoDataUtils.cacheWidgetTopItems off the broadcast thread; every refresh request starts a
 * new thread.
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
		InfoDataUtils.cacheWidgetTopItems(context);
	}
}
