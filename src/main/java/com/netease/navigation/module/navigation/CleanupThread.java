/*
 * Deletes unlisted apps off the UI thread and reloads the desktop only when some were removed.
 */
package com.netease.navigation.module.navigation;

class CleanupThread extends Thread {

	final DesktopFragment fragment;

	CleanupThread(DesktopFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		if (AppListDao.deleteUnlistedApps(fragment.mActivity) > 0) {
			fragment.refreshData();
		}
	}
}
