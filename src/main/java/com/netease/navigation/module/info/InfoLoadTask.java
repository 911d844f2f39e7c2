/*
 * Refreshes the cached tab list for InfoTabFragment in the background. The download and the
 * preference write run off the main thread. The tabs are rebuilt on the main thread only if they
 * were not already built from cache.
 */
package com.netease.navigation.module.info;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

class InfoLoadTask extends AsyncTask<Void, Void, Boolean> {
	final InfoTabFragment fragment;

	InfoLoadTask(InfoTabFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		ArrayList tableDataList = InfoDataUtils.fetchInfoNavList(fragment.mActivity);
		Boolean result = false;
		if (tableDataList != null && !tableDataList.isEmpty()) {
			ArrayList<String> infoList = new ArrayList<String>();
			ArrayList<String> infoDataList = new ArrayList<String>();
			for (int i = 0; i < tableDataList.size(); i++) {
				HashMap map = (HashMap) tableDataList.get(i);
				infoList.add((String) map.get("table_title"));
				infoDataList.add((String) map.get("table_title_data"));
			}
			
			// Both lists and the save time go out in one commit, so readers never see a new list
			// paired with an old time.
			SharedPreferences.Editor editor = fragment.mPreferences.edit();
			
			InfoDataUtils.saveStringList(editor, "info_title", infoList);
			InfoDataUtils.saveStringList(editor, "info_title_data", infoDataList);
			editor.putLong("info_title_time",
					System.currentTimeMillis());
			
			editor.commit();
			result = true;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// fragmentClassNames is null only when loadTabData found no cache; a fragment already
		// showing cached tabs keeps them until it is created again.
		if (result && fragment.fragmentClassNames == null) {
			fragment.loadTabData();
			fragment.getPagerAdapter().notifyDataSetChanged();
			fragment.refreshTabs();
		}
	}

}
