/*
 * Loads the desktop's app list in the background, first fetching the navigation data if it has
 * never been fetched. It then hands the list to the main adapter and reports success or failure to
 * MainActivity.
 */
package com.netease.navigation.module.navigation;

import android.os.AsyncTask;

import com.netease.navigation.module.main.MainActivity;

import java.util.ArrayList;

class LoadNavigationTask extends AsyncTask<Void, Void, ArrayList> {

	final DesktopFragment fragment;

	LoadNavigationTask(DesktopFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	protected ArrayList doInBackground(Void[] params) {
		return loadData(params);
	}
	
	@Override
	protected void onPostExecute(ArrayList list) {
		deliverResult(list);
	}
	
	protected ArrayList loadData(Void[] params) {
	    // A failed first fetch returns null and leaves the flag false, so the next load tries the
	    // fetch again.
	    if (!fragment.navigationInitialized) {
	        fragment.navigationInitialized = NavigationSync.fetchNavigation(fragment.mActivity);
	        if (!fragment.navigationInitialized) {
	            return null;
	        }
	        fragment.mPreferences.edit().putBoolean(
	            "navigationInit", fragment.navigationInitialized).commit();
	    }
	    return AppListDao.loadAppList(fragment.mActivity);
	}
	
	@SuppressWarnings("unchecked")
	protected void deliverResult(ArrayList data) {
		boolean result = (data != null);
		if (result) {
	        fragment.mainAdapter.setData(data);
	        // After the new data is set, a cleanup pass runs and reloads again if it removed any
	        // apps.
	        fragment.cleanupAndReload();
		}
		((MainActivity)fragment.mActivity).showGuideResult(result);
	}
}
