/*
 * Posted by RecentIconsThread so the main adapter is notified of the new recent icons on the UI
 * thread.
 */
package com.netease.navigation.module.navigation;

class RefreshMainRunnable implements Runnable {

	final RecentIconsThread thread;

	RefreshMainRunnable(RecentIconsThread thread) {
		super();
		this.thread = thread;
	}

	@Override
	public void run() {
		thread.fragment.mainAdapter.notifyDataSetChanged();
	}
}
