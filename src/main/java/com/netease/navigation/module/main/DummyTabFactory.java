/*
 * Lets TabHost tabs act only as indicators: each call returns a new, empty View with zero minimum
 * size, whatever the tag.
 */
package com.netease.navigation.module.main;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives every tab an empty, zero-size content view: the pages themselves live in the ViewPager.
 */
class DummyTabFactory implements TabHost.TabContentFactory {
  private final Context context;

  DummyTabFactory(Context context) {
    this.context = context;
  }

  @Override
  public View createTabContent(String tag) {
    View v = new View(context);
    v.setMinimumWidth(0);
    v.setMinimumHeight(0);
    return v;
  }
}
