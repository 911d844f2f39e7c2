package com.netease.navigation.module.navigation;

import java.util.List;

/**
 * Lets RecentIconsThread refill the folder adapter on the UI thread with the apps it loaded.
 */
class RefreshFolderRunnable implements Runnable {

	final RecentIconsThread thread;

	final List apps;

	RefreshFolderRunnable(RecentIconsThread thread, List apps) {
		super();
		this.thread = thread;
		this.apps = apps;
	}

	@Override
	public void run() {
		thread.fragment.folderAdapter.setData(apps);
	}
}
