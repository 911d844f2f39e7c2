/*
 * Hosts a two-page pager, DownloadingFragment first and DownloadedFragment second, with page
 * titles from a string array. It logs an event naming the visible tab: index 0 once the activity
 * is created, then the new position on each tab change.
 */
package com.netease.navigation.module.manage;

import android.os.Bundle;

import com.netease.navigation.R;
import com.netease.navigation.base.fragment.ActionBarPagerFragment;
import com.netease.navigation.http.NavigationConfig;

public class DownloadTabFragment
extends ActionBarPagerFragment {
    @Override
    protected String[] getPageClasses() {
        return new String[]{DownloadingFragment.class.getName(), DownloadedFragment.class.getName()};
    }

    @Override
    protected String[] getPageTitles() {
        return this.mActivity.getResources().getStringArray(R.array.download_manage_tab_array);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The action-bar title is entry 1 of others_title_array.
        this.actionBarHelper.setTitle(this.getResources().getStringArray(R.array.others_title_array)[1]);
        NavigationConfig.logEvent(this.mActivity, NavigationConfig.downloadTabs[0], NavigationConfig.downloadTabs[0]);
    }

    @Override
    public void onTabChanged(int position) {
        // position indexes downloadTabs directly, so that array needs one entry per page, two
        // here.
        NavigationConfig.logEvent(this.mActivity, NavigationConfig.downloadTabs[position], NavigationConfig.downloadTabs[position]);
    }
}
