package com.netease.navigation.module.main;

import android.support.v4.view.ViewPager;
import android.support.v4.view.by;
import android.view.View;

class TabPageScrollListener implements by {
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

  /**
   * Offset and selection callbacks are unused; only state changes drive this listener.
   */
  @Override
  public void a(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void a_(int position) {

  }

  @Override
  public void b_(int state) {
//		When the pager settles on the last page after a drag,
//		hide the pager and start loading.
    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
      dragged = true;
    } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
      // A settle clears the flag, so loading starts only when a drag reaches IDLE with no settle
      // in between.
      dragged = false;
    } else if (state == ViewPager.SCROLL_STATE_IDLE) {
      // 从滑动停止转为空闲
      if (dragged && pager.c() == adapter.b() - 1) {
        pager.setVisibility(View.GONE);
        activity.startLoading(loadingView);
      }
    }
  }
}
