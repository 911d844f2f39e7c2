/*
 * Builds three tabs whose pages live in a ViewPager through TabPagerAdapter, with TabHost
 * indicators on top. On first run a guide pager leads into startLoading, which drives a timed
 * progress bar until the desktop reports back through showGuideResult. The activity also hosts the
 * drag menu: showMenu fills the bar, pressMenuItemAt marks the entry under the dragged icon, and
 * dispatchTouchEvent hides the bar and runs the marked entry when the touch ends.
 */
package com.netease.navigation.module.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.base.fragment.BaseFragment;
import com.netease.navigation.base.service.CloseService;
import com.netease.navigation.base.service.InitAppDatumService;
import com.netease.navigation.base.view.ViewPagerForSlider;
import com.netease.navigation.http.NavigationConfig;
import com.netease.navigation.module.info.InfoTabFragment;
import com.netease.navigation.module.manage.OthersFragment;
import com.netease.navigation.module.navigation.DesktopFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * 主界面：桌面、资讯、工具箱三个标签，首次启动时先显示引导页。
 */
public class MainActivity extends FragmentActivity implements TabSelectionListener {
  /**
   * TAB_CLASSES, TAB_NAMES and NavigationConfig.navigationTabs are read by the same index, so they
   * must line up. Tab 0 must stay DesktopFragment for the cast in startLoading.
   */
  private static final Class[] TAB_CLASSES = {DesktopFragment.class, InfoTabFragment.class,
      OthersFragment.class};
  private static final int[] TAB_NAMES = {R.string.main_tab_app, R.string.main_tab_info,
      R.string.main_tab_box};

  /**
   * The drag-menu entry under the dropped icon; PendingLaunchTask runs it and clears it.
   */
  HashMap<String, Object> selectedMenuItem;

  private SharedPreferences preferences;
  private TabHost tabHost;
  /**
   * Kept so that setTabBadge can reach each tab's badge view by tab index.
   */
  private View[] tabIndicators = new View[TAB_CLASSES.length];
  private ViewPagerForSlider viewPager;
  private ViewGroup menuLayout;
  private ArrayList<HashMap<String, Object>> menuItems;
  private View loadingView;
  private ProgressBar progressBar;
  /**
   * Non-null only while the first-run load is running; showGuideResult uses that to tell it apart
   * from later loads.
   */
  private Timer progressTimer;
  private DownloadWakeupReceiver wakeupReceiver;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_activity);
    preferences = PreferenceManager.getDefaultSharedPreferences(this);

    new BackgroundInitTask(this).execute();
    wakeupReceiver = new DownloadWakeupReceiver(this);
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.netease.navigation.wakeup");
    filter.addAction("com.netease.navigation.action.downloadfailed");
    // Registered here and unregistered in onDestroy, and the two must stay paired.
    registerReceiver(wakeupReceiver, filter);
    // Written on every start, whether or not the guide is shown.
    preferences.edit().putBoolean("launched", true).commit();
    startService(new Intent(this, InitAppDatumService.class));

    tabHost = (TabHost) findViewById(android.R.id.tabhost);
    // setup is required before tabs are added to a TabHost obtained by id.
    tabHost.setup();
    viewPager = (ViewPagerForSlider) findViewById(R.id.main_pager);
    // All three pages stay alive, so getFragment(0) always finds the desktop.
    viewPager.setOffscreenPageLimit(TAB_CLASSES.length - 1);
    TabPagerAdapter tabsAdapter = new TabPagerAdapter(this, tabHost, viewPager);
    tabsAdapter.setTabChangeListener(this);
    LayoutInflater inflater = getLayoutInflater();
    for (int i = 0; i < TAB_CLASSES.length; i++) {
      tabIndicators[i] = inflater.inflate(R.layout.main_tab_indicator, null);
      ((TextView) tabIndicators[i].findViewById(R.id.tab_text)).setText(TAB_NAMES[i]);
      tabsAdapter.addTab(tabHost.newTabSpec(NavigationConfig.navigationTabs[i])
          .setIndicator(tabIndicators[i]), TAB_CLASSES[i], null);
    }
    // The showTab extra picks the first tab shown; without it the desktop opens.
    tabHost.setCurrentTab(getIntent().getIntExtra("showTab", 0));

    menuLayout = (ViewGroup) findViewById(R.id.menu_layout);
    menuLayout.setOnClickListener(new EmptyClickListener(this));
    loadingView = findViewById(R.id.loading_layout);
    loadingView.setOnTouchListener(new ConsumeTouchListener(this));
    progressBar = (ProgressBar) findViewById(R.id.loading_progress);
    findViewById(R.id.loading_retry).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startLoading(loadingView);
      }
    });
    // Until the navigationInit preference is true, the guide pager is made visible on every start.
    if (!preferences.getBoolean("navigationInit", false)) {
      ViewPager guidePager = (ViewPager) findViewById(R.id.guide_pager);
      GuidePagerAdapter guideAdapter = new GuidePagerAdapter(this);
      guidePager.setAdapter(guideAdapter);
      guidePager.setOnPageChangeListener(
          new TabPageScrollListener(this, guidePager, guideAdapter, loadingView));
      guidePager.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onDestroy() {
    // Cancels the progress timer so that no increment runs after the activity is gone.
    if (progressTimer != null) {
      progressTimer.cancel();
    }
    unregisterReceiver(wakeupReceiver);
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // The current page gets the back press first. Only when it declines does CloseService start
    // and the default back handling run.
    Fragment fragment = getFragment(viewPager.getCurrentItem());
    if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
      return;
    }
    // Leaving the main screen: CloseService runs APP.onExit.
    startService(new Intent(this, CloseService.class));
    super.onBackPressed();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // The event is dispatched first so the drag sees its final event before the menu is hidden.
    boolean handled = super.dispatchTouchEvent(ev);
    int action = ev.getAction();
    // The drag that showed the menu ends here: the entry under the icon runs after this event.
    if (menuLayout.getVisibility() == View.VISIBLE
        && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
      menuLayout.setVisibility(View.GONE);
      menuLayout.post(new PendingLaunchTask(this));
    }
    return handled;
  }

  @Override
  public void onTabSelected(String tab) {
    NavigationConfig.logEvent(this, tab, tab);
  }

  /**
   * The live page at index, as the pager's FragmentPagerAdapter tagged it.
   */
  public Fragment getFragment(int index) {
    // Example: index 0 looks up "android:switcher:" + the pager id + ":0", and the result is null
    // when that page has not been created.
    return getSupportFragmentManager().findFragmentByTag(
        "android:switcher:" + R.id.main_pager + ":" + index);
  }

  public ViewPagerForSlider getViewPager() {
    return viewPager;
  }

  /**
   * Past the last guide page: shows the loading view and runs the first navigation sync.
   */
  public void startLoading(View loadingView) {
    loadingView.setVisibility(View.VISIBLE);
    // Resets the view after any earlier failure: the retry button is hidden, the loading text
    // restored and the progress set to 0.
    findViewById(R.id.loading_retry).setVisibility(View.GONE);
    ((TextView) findViewById(R.id.loading_text)).setText(R.string.main_loading);
    progressBar.setProgress(0);
    progressTimer = new Timer();
    // Ticks every 500 ms from now. The retry button that calls this again is visible only after
    // showGuideResult has cancelled and cleared the timer.
    progressTimer.schedule(new ProgressIncrementTask(this, progressBar), 0, 500);
    ((DesktopFragment) getFragment(0)).refreshData();
  }

  /**
   * End of a desktop load. Only the first-run load shown by startLoading has anything to end.
   */
  public void showGuideResult(boolean ok) {
    // A second call, or one from a later load, finds the timer null and does nothing.
    if (progressTimer == null) {
      return;
    }
    progressTimer.cancel();
    progressTimer = null;
    // On failure the loading view stays up, showing the error text and the retry button.
    if (ok) {
      progressBar.setProgress(100);
      loadingView.setVisibility(View.GONE);
    } else {
      ((TextView) findViewById(R.id.loading_text)).setText(R.string.recommend_data_failed);
      findViewById(R.id.loading_retry).setVisibility(View.VISIBLE);
    }
  }

  /**
   * Shows the drag menu bar at the top; each entry has "text" and "image" resource ids.
   */
  public void showMenu(ArrayList<HashMap<String, Object>> menu) {
    menuItems = menu;
    // Any selection left from an earlier drag is cleared.
    selectedMenuItem = null;
    menuLayout.removeAllViews();
    LayoutInflater inflater = getLayoutInflater();
    for (HashMap<String, Object> item : menu) {
      View entry = inflater.inflate(R.layout.main_menu_item, menuLayout, false);
      ((ImageView) entry.findViewById(R.id.menu_image)).setImageResource((Integer) item.get("image"));
      ((TextView) entry.findViewById(R.id.menu_text)).setText((Integer) item.get("text"));
      // Entries are added in list order, so child i of the bar matches menuItems.get(i) in
      // pressMenuItemAt.
      menuLayout.addView(entry);
    }
    menuLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Marks the menu entry under x (grid x) when the dragged icon's top y has reached the menu bar.
   */
  public void pressMenuItemAt(int x, int y) {
    if (menuLayout.getVisibility() != View.VISIBLE) {
      return;
    }
    // Each call starts from no selection, so moving off every entry leaves nothing to launch.
    selectedMenuItem = null;
    for (int i = 0; i < menuLayout.getChildCount(); i++) {
      View entry = menuLayout.getChildAt(i);
      // Entry bounds are relative to the bar. Example: with entries spanning 0 to 120 and 120 to
      // 240 and the bar's bottom at 80, x 150 with y 10 marks the second entry, while y 90 marks
      // none.
      boolean hit = y < menuLayout.getBottom() && x >= entry.getLeft() && x < entry.getRight();
      entry.setPressed(hit);
      if (hit) {
        selectedMenuItem = menuItems.get(i);
      }
    }
  }

  /**
   * Top of the tab host on screen (the status bar's height); 0 until laid out.
   */
  public int getTabHostY() {
    int[] location = new int[2];
    tabHost.getLocationOnScreen(location);
    return location[1];
  }

  public void setTabBadge(int tab, String text, boolean show) {
    // Hiding the badge still sets its text.
    TextView badge = (TextView) tabIndicators[tab].findViewById(R.id.tab_badge);
    badge.setText(text);
    badge.setVisibility(show ? View.VISIBLE : View.GONE);
  }
}
