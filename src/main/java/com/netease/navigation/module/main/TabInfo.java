/*
 * Holds a tab's tag, the fragment class to instantiate and its arguments for the pager adapter.
 */
package com.netease.navigation.module.main;

import android.os.Bundle;

final class TabInfo {
  private final String tag;
  final Class fragmentClass;
  final Bundle args;

  TabInfo(String tag, Class clss, Bundle args) {
    this.tag = tag;
    fragmentClass = clss;
    this.args = args;
  }
}
