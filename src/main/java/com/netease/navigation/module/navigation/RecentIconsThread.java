package com.netease.navigation.module.navigation;

import com.netease.navigation.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Off the UI thread, updates the recent category's icon string in the main list. If the recent
 * folder is open, it also loads up to 12 apps for it, which the UI thread puts into the folder's
 * list. View refreshes are posted back to the UI thread.
 */
class RecentIconsThread extends Thread {

	final DesktopFragment fragment;

	RecentIconsThread(DesktopFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		// Does nothing until a recent package exists, or if that package was already handled.
		if (RecentAppBroadcastReceiver.lastPackageName == null) return;
		if (RecentAppBroadcastReceiver.lastPackageName.equals(
			fragment.lastRecentName)) {
			return;
		}
		fragment.lastRecentName = RecentAppBroadcastReceiver.lastPackageName;
		String value = AppListDao.getRecentIcons(fragment.mActivity, 4);
		String name = fragment.mActivity.getString(R.string.recent_category);
		for (HashMap map : (ArrayList<HashMap>)fragment.mainItems) {
			if (name.equals(map.get("fn"))) {
				map.put("sicn", value);
				fragment.mActivity.runOnUiThread(new RefreshMainRunnable(this));
				break;
			}
		}

		if (fragment.frameLayout.isFolderShown() && fragment.mActivity.getString(
			R.string.recent_category).equals(
            fragment.frameLayout.folderName)) {
			fragment.mActivity.runOnUiThread(new RefreshFolderRunnable(this,
					AppListDao.loadRecentApps(fragment.mActivity, 12)));
		}
	}
}
