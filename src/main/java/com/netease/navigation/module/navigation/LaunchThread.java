package com.netease.navigation.module.navigation;

/**
 * 真正去更新app的位置的另外一个线程
 * 
 *
 */
class LaunchThread extends Thread {

	final MyFrameLayout frame;
	final String appName;
	final int fid, categoryOrder;
	
	LaunchThread(MyFrameLayout frame, String appName, int fid, int categoryOrder) {
		this.frame = frame;
		this.appName = appName;
		this.fid = fid;
		this.categoryOrder = categoryOrder;
	}

	@Override
	public void run() {
		// Writes the new fid and category order for appName on this thread, not the caller's.
		AppListDao.updateAppPlacement(frame.getContext(), appName, fid, appName, categoryOrder, 0, -1);
	}
	
}
