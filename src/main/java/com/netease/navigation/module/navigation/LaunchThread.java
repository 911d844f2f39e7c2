package com.netease.navigation.module.navigation;

/**
 * 真正去更新app的位置的另外一个线程
 * 
 *
 */
class LaunchThread extends Thread {

	final MyFrameLayout frame;
	final String sid;
	final int page, position;
	
	LaunchThread(MyFrameLayout frame, String sid, int page, int position) {
		this.frame = frame;
		this.sid = sid;
		this.page = page;
		this.position = position;
	}

	@Override
	public void run() {
		// Writes the new page and position for sid on this thread, not the caller's.
		AppListDao.updateAppPlacement(frame.getContext(), sid, page, sid, position, 0, -1);
	}
	
}
