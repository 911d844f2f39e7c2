package com.netease.navigation.module.main;

/**
 * TabPagerAdapter calls this only after it has passed the new position to the pager.
 */
public interface TabSelectionListener {
  /**
   * Called every time the selected tab changes.
   *
   * @param tab  tag of the selected tab
   */
  void onTabSelected(String tab);
}
