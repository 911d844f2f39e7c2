/*
 * MyFrameLayout sends ACTION with the package under "packagename" after starting an app. This
 * receiver turns that into a stored launch time, a remembered package and a widget refresh
 * request.
 */
package com.netease.navigation.module.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Records an app launched from the desktop: its launch time (the "recent" folder and the widget
 * list apps by it) and the last package, then asks the widget to redraw its recent apps.
 */
public class RecentAppBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.netease.navigation.action.applaunched";

	/**
	 * Null until an app is launched; RecentIconsThread refreshes the recent icons when it changes.
	 */
	static String lastPackageName;

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getStringExtra("packagename");
		AppListDao.markAppLaunched(context, packageName);
		// Overwritten on every launch, even a repeat of the same package, so it holds only the
		// latest one.
		lastPackageName = packageName;
		Intent update = new Intent("com.netease.navigation.action.UPDATE_WIDGET");
		update.putExtra("updateRecentApps", true);
		context.sendBroadcast(update);
	}

}
