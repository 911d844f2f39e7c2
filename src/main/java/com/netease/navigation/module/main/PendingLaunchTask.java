/*
 * Runnable that performs the activity's stored menu action once, then refreshes the desktop
 * fragment and, when a folder is open there, that folder as well.
 */
package com.netease.navigation.module.main;

import com.netease.navigation.module.navigation.DesktopFragment;
import com.netease.navigation.module.navigation.NavigationMenu;

class PendingLaunchTask implements Runnable {
  final MainActivity activity;

  PendingLaunchTask(MainActivity activity) {
    this.activity = activity;
  }


  @Override
  public void run() {
    // 处理待执行的菜单项
    if (activity.selectedMenuItem != null) {
      NavigationMenu.handleMenuAction(activity, activity.selectedMenuItem);
      // Cleared right after handling, so a later run does nothing until a new item is stored.
      activity.selectedMenuItem = null;
      DesktopFragment desktop = (DesktopFragment) activity.getFragment(0);
      desktop.refreshData();
      if (desktop.isFolderShown()) {
        desktop.refreshFolder();
      }
    }
  }
}
