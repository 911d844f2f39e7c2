/*
 * Shows a tabbed pager of info columns whose titles, page classes and page arguments come from the
 * tab list cached in preferences. onCreate starts an InfoLoadTask when that cache is expired, then
 * builds the tabs from whatever cache is present; the task rebuilds them later if there was none.
 * Every page is an InfoContentFragment that receives its tab's data string as the table_title_data
 * argument.
 */
package com.netease.navigation.module.info;

import android.os.Bundle;

import com.netease.navigation.base.fragment.ViewPagerFragment;
import com.netease.navigation.http.NavigationConfig;

import java.util.HashMap;

public class InfoTabFragment extends ViewPagerFragment {
	/**
	 * Stays null until loadTabData finds a cache; InfoLoadTask reads it to decide whether to
	 * rebuild the tabs.
	 */
	String[] fragmentClassNames = null;
	private String[] tableTitles = null;
    private Bundle[] fragmentArgs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (InfoDataUtils.isInfoCacheExpired(mActivity, mPreferences))
			new InfoLoadTask(this).execute();

		loadTabData();
		
	}
	
	@Override
	public void onTabClick(int position) {
		// The tab id at the clicked position is logged as both arguments of the event.
		String id = NavigationConfig.infoTabs[position];
		NavigationConfig.logEvent(mActivity, id, id);
	}
	
	public void setCurrentTab(int sectionNumber) {
		if (viewPager != null) {
			viewPager.setCurrentItem(sectionNumber);
		}
	}

	@Override
	protected String[] getPageTitles() {
		return tableTitles;
	}

	@Override
	protected Bundle[] getPageArguments() {
		return fragmentArgs;
	}

	@Override
	protected String[] getPageClasses() {
		return fragmentClassNames;
	}
	
	final boolean loadTabData() {
        boolean loadTabContent = false;

		HashMap infoTitleMap = InfoDataUtils.loadInfoCache(mActivity, mPreferences);
		if (!infoTitleMap.isEmpty()) {
			tableTitles = (String[]) infoTitleMap.get("table_title");
			String[] tableTitleDatas = (String[]) infoTitleMap
					.get("table_title_data");
			fragmentClassNames = new String[tableTitles.length];
			for (int i = 0; i < tableTitles.length; i++) {
				fragmentClassNames[i] = InfoContentFragment.class.getName();
			}

			fragmentArgs = new Bundle[tableTitleDatas.length];
			for (int i = 0; i < tableTitleDatas.length; i++) {
				Bundle args = new Bundle();
				args.putString("table_title_data", tableTitleDatas[i]);
				fragmentArgs[i] = args;
			}

			loadTabContent = true;
		}
		
		return loadTabContent;
	}

}
