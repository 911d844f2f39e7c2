/*
 * Keeps a TabHost and a ViewPager in step: each added tab becomes one page whose fragment is
 * created from a stored class and arguments. Selecting a tab moves the pager to the same index,
 * and selecting a page selects the matching tab. Tab changes are forwarded by tag to a
 * TabSelectionListener and page events to one outside page listener. Tabs must be added in page
 * order, because the tab index and the list index are used interchangeably.
 */
package com.netease.navigation.module.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements ViewPager.OnPageChangeListener,
    TabHost.OnTabChangeListener {
  private final Context context;
  private final TabHost tabHost;
  private final ViewPager viewPager;
  private final ArrayList tabs = new ArrayList();
  private TabSelectionListener tabChangeListener;
  private ViewPager.OnPageChangeListener pageListener;

  public TabPagerAdapter(FragmentActivity activity, TabHost tabHost,
                         ViewPager pager) {
    super(activity.getSupportFragmentManager());
    context = activity;
    this.tabHost = tabHost;
    viewPager = pager;
    this.tabHost.setOnTabChangedListener(this);
    viewPager.setAdapter(this);
    // The adapter takes the pager's single page-change listener slot, which is why outside code
    // registers through setPageChangeListener instead.
    viewPager.setOnPageChangeListener(this);
  }

  public void addTab(TabHost.TabSpec tabSpec, Class clss, Bundle args) {
    tabSpec.setContent(new DummyTabFactory(context));
    String tag = tabSpec.getTag();

    TabInfo info = new TabInfo(tag, clss, args);
    tabs.add(info);
    tabHost.addTab(tabSpec);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return tabs.size();
  }

  @Override
  public Fragment getItem(int position) {
    TabInfo info = (TabInfo) tabs.get(position);
    // The base adapter calls this only when no fragment exists yet for the position; it creates
    // one by class name with the stored arguments.
    return Fragment
        .instantiate(context, info.fragmentClass.getName(), info.args);
  }

  @Override
  public void onTabChanged(String tag) {
    int position = tabHost.getCurrentTab();
    viewPager.setCurrentItem(position);
    if (tabChangeListener != null) {
      tabChangeListener.onTabSelected(tag);
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
    if (pageListener != null) {
      pageListener.onPageScrolled(position, positionOffset,
          positionOffsetPixels);
    }
  }

  @Override
  public void onPageSelected(int position) {
    TabWidget widget = tabHost.getTabWidget();
    int oldFocusability = widget.getDescendantFocusability();
    // Descendant focus is blocked while the tab is switched, so selecting it from a swipe does not
    // move focus into the tab strip; the old setting is restored afterwards.
    widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    tabHost.setCurrentTab(position);
    widget.setDescendantFocusability(oldFocusability);

    if (pageListener != null) {
      pageListener.onPageSelected(position);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    if (pageListener != null) {
      pageListener.onPageScrollStateChanged(state);
    }
  }

  public void setTabChangeListener(TabSelectionListener listener) {
    this.tabChangeListener = listener;
  }

  public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
    this.pageListener = listener;
  }
}
