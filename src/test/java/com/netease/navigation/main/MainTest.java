/*
 * Drives MainActivity through Robolectric, with RealTabHost standing in for the tab host, and
 * checks how it starts against the requests Stub records at /index/navigation. The navigation test
 * reads that count before acting, so only requests made from then on are compared. The default
 * preferences carry state between launches: the first test expects launched to be set after the
 * first run and cleared on exit. The other tests set navigationInit to true before launching, so
 * they start from a desktop that has already been synced.
 */
package com.netease.navigation.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.netease.navigation.APP;
import com.netease.navigation.MainScreen;
import com.netease.navigation.R;
import com.netease.navigation.RealTabHost;
import com.netease.navigation.Stub;
import com.netease.navigation.base.service.CloseService;
import com.netease.navigation.module.download.DownloadService;
import com.netease.navigation.module.info.InfoTabFragment;
import com.netease.navigation.module.main.MainActivity;
import com.netease.navigation.module.manage.OthersFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The start: first-run guide and first sync, later starts, the three tabs, the exit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class MainTest {
    // The application under test, cast to APP once Stub is up; its default preferences and its
    // shadow hold the flags and started services the tests check.
    private APP app;

    @Before
    public void setUp() {
        Stub.start();
        app = (APP) RuntimeEnvironment.getApplication();
    }

    // Reads the label of each child view that main_grid has laid out; only attached children are
    // counted, so an item not yet laid out is missing from the result.
    private static List<String> gridNames(MainActivity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.main_grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return names;
    }

    @Test
    public void firstRunShowsGuideThenSyncsDesktopAndLaterStartsSkipIt() {
        // Baseline for the navigation request count, so the asserts below measure only requests
        // caused by these launches.
        int syncs = Stub.received("/index/navigation").size();
        MainActivity first = MainScreen.launch(MainScreen.launchIntent());
        // The first launch stops at the guide pager and must not request the navigation yet: the
        // count stays at the baseline.
        assertTrue(first.findViewById(R.id.guide_pager).isShown());
        assertEquals(syncs, Stub.received("/index/navigation").size());

        // After firstRun, the guide and loading views are hidden, exactly one navigation request
        // has gone out, and the grid holds the four folder names.
        first = MainScreen.firstRun();
        assertFalse(first.findViewById(R.id.guide_pager).isShown());
        assertFalse(first.findViewById(R.id.loading_layout).isShown());
        assertEquals(syncs + 1, Stub.received("/index/navigation").size());
        assertTrue(gridNames(first).toString(), gridNames(first).containsAll(List.of("常用工具", "影音娱乐", "生活服务", "游戏")));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("launched", false));

        // A later launch must fill the grid without a new request; idleUntil polls up to 5000 ms
        // because the last folder appears only after background work.
        MainActivity later = MainScreen.launch(MainScreen.launchIntent());
        Stub.idleUntil(() -> gridNames(later).contains("游戏"), 5000);
        assertFalse(later.findViewById(R.id.guide_pager).isShown());
        assertTrue(gridNames(later).contains("游戏"));
        assertEquals("the desktop comes from the phone's copy", syncs + 1, Stub.received("/index/navigation").size());
    }

    @Test
    public void tabsFollowTheIntentAndTheTabBar() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("navigationInit", true).commit();
        // showTab 2 picks the third page, so both the pager index and the fragment at index 2 must
        // match it.
        MainActivity activity = MainScreen.launch(MainScreen.launchIntent().putExtra("showTab", 2));
        assertEquals(2, activity.getViewPager().getCurrentItem());
        assertTrue(activity.getFragment(2) instanceof OthersFragment);
        assertTrue(activity.getFragment(2).getView().isShown());

        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        // A click on the second tab of the widget must move the pager to index 1; pass(500) lets
        // 500 ms of scheduled work run before the check.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        MainScreen.pass(500);
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertTrue(activity.getFragment(1) instanceof InfoTabFragment);
        assertTrue(activity.getFragment(1).getView().isShown());
    }

    @Test
    public void leavingTheAppStopsTheIdleDownloadService() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("navigationInit", true).commit();
        MainActivity activity = MainScreen.launch(MainScreen.launchIntent());
        // Clears the services started during launch, so the next started service read below is the
        // one the back press causes.
        shadowOf(app).clearStartedServices();

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Robolectric records started services without running them, so CloseService is built and
        // given a start command by hand.
        Intent close = shadowOf(app).getNextStartedService();
        assertEquals(CloseService.class.getName(), close.getComponent().getClassName());
        Robolectric.buildService(CloseService.class, close).create().startCommand(0, 1);
        // A one-element array lets the polling lambda hand back the intent it found, since a
        // lambda can capture only effectively final locals.
        Intent[] stopped = new Intent[1];
        Stub.idleUntil(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null, 5000);
        assertEquals(DownloadService.class.getName(), stopped[0].getComponent().getClassName());
        // The default is true here, so a missing key fails; the flag must have been written back
        // as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("launched", true));
    }
}
