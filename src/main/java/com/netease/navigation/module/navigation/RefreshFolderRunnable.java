package com.netease.navigation.module.navigation;

/**
 * Lets RecentIconsThread refresh the folder adapter on the UI thread.
 */
class RefreshFolderRunnable implements Runnable {

	final RecentIconsThread thread;

	RefreshFolderRunnable(RecentIconsThread thread) {
		super();
		this.thread = thread;
	}

	@Override
	public void run() {
		thread.fragment.folderAdapter.notifyDataSetChanged();
	}
}
