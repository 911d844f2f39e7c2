/*
 * Page listener that reacts only to scroll state: a drag on the last page that reaches idle
 * without a settling phase hides the pager and starts the activity's loading view.
 */
package com.netease.navigation.module.main;

import android.support.v4.view.ViewPager;
import android.view.View;

class TabPageScrollListener implements ViewPager.OnPageChangeListener {
  final MainActivity activity;
  final ViewPager pager;
  final GuidePagerAdapter adapter;
  final View loadingView;
  private boolean dragged;


  TabPageScrollListener(MainActivity activity, ViewPager pager, GuidePagerAdapter adapter, View loadingView) {
    this.activity = activity;
    this.pager = pager;
    this.adapter = adapter;
    this.loadingView = loadingView;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {

  }

  @Override
  public void onPageScrollStateChanged(int state) {
//		When the pager settles on the last page after a drag,
//		hide the pager and start loading.
    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
      dragged = true;
    } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
      // Settling clears the flag, so a fling that lands on the last page does not trigger; only a
      // drag released with nothing left to scroll, such as pulling past the end, reaches idle with
      // the flag still set.
      dragged = false;
    } else if (state == ViewPager.SCROLL_STATE_IDLE) {
      // 从滑动停止转为空闲
      if (dragged && pager.getCurrentItem() == adapter.getCount() - 1) {
        pager.setVisibility(View.GONE);
        activity.startLoading(loadingView);
      }
    }
  }
}
