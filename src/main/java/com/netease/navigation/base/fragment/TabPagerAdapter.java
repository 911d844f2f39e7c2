/*
 * Feeds a ViewPager from three parallel arrays supplied by the ViewPagerFragment: class names,
 * titles and optional argument Bundles, read at construction and again by loadPages. The page
 * count comes only from the class array, so the title and argument arrays, when not null, need at
 * least as many entries.
 */
package com.netease.navigation.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class  TabPagerAdapter extends FragmentPagerAdapter {
    final ViewPagerFragment owner;
    private String pageClasses[];
    private String pageTitles[];
	private Bundle pageArguments[];

    public TabPagerAdapter(ViewPagerFragment viewPagerFragment, FragmentManager fm) {
        super(fm);
        owner = viewPagerFragment;
        loadPages();
    }

    public void loadPages() {
        pageClasses = owner.getPageClasses();
        pageArguments = owner.getPageArguments();
        pageTitles = owner.getPageTitles();
    }
    
    @Override
    public Fragment getItem(int position) {
        Bundle bundle = pageArguments != null ? pageArguments[position] : null;
        return pageClasses != null ? Fragment.instantiate(owner.mActivity, pageClasses[position], bundle) : null;
    }

    @Override
    public int getCount() {
        return pageClasses != null ? pageClasses.length : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles != null ? pageTitles[position] : null;
    }
}
