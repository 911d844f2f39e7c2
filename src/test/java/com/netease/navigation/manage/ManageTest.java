/*
 * Checks the manage tab of MainActivity: the update badge and list, the ignore list, the uninstall
 * list, reactions to package broadcasts, and the startup service. setUp installs three apps and
 * compares their version codes with the stub's catalogue noted in the comment there. The
 * flashlight at 5 and the weather app at 7 are behind, while the calculator at 11 matches, so two
 * updates are expected. Screens opened from the tab are built by hand from the intent the grid
 * click recorded. Rows are found by their title text, so the helpers see only rows laid out as
 * children. Background work is awaited with Apps.until.
 */
package com.netease.navigation.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.navigation.APP;
import com.netease.navigation.R;
import com.netease.navigation.Stub;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.actionbar.DropdownSpinner;
import com.netease.navigation.base.provider.AppListUri;
import com.netease.navigation.base.service.InitAppDatumService;
import com.netease.navigation.base.view.ListViewWithLoadInfo;
import com.netease.navigation.http.AppUpdateManager;
import com.netease.navigation.module.download.DownloadDb;
import com.netease.navigation.module.download.DownloadService;
import com.netease.navigation.module.download.DownloadSizeCache;
import com.netease.navigation.module.main.MainActivity;
import com.netease.navigation.module.manage.OthersFragment;
import com.netease.navigation.module.setting.PushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The manage tab: update count and list, ignore list, uninstall list, installs and removals. */
@RunWith(RobolectricTestRunner.class)
public class ManageTest {
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86400000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private APP app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        app = (APP) RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // The catalogue has flashlight 10/"1.0", weather 12/"1.2", calculator 11/"1.1".
        Apps.install("com.example.flashlight", "手电筒", 5, "0.9", 300000, now - 3 * DAY);
        Apps.install("com.example.weather", "天气预报", 7, "1.0", 100000, now - DAY);
        Apps.install("com.example.calculator", "计算器", 11, "1.1", 200000, now - 2 * DAY);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void theTabCountsUpdatesAndTheListShowsThem() {
        TextView badge = tabBadge();
        // The badge fills in only after the update check returns, so the test waits for it to
        // become visible with the text "2".
        assertTrue(Apps.until(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString())));
        GridView grid = (GridView) others().getView().findViewById(R.id.others_gridview);
        // The first grid entry's map carries the update count under the key tag.
        assertEquals(2, ((Map) grid.getAdapter().getItem(0)).get("tag"));
        List<Map<String, String>> checks = Stub.received("getlistbyschemesrom");
        // The leading comma means the weather package must follow another one in the comma-joined
        // schemes of the latest check.
        assertTrue(checks.get(checks.size() - 1).get("schemes").contains(",com.example.weather"));
        assertEquals("true", checks.get(checks.size() - 1).get("_tls"));

        Activity updates = openEntry(0);
        ListView list = list(updates);
        assertTrue(Apps.until(() -> titles(list).size() == 2));
        // Both sides are sorted with the same collator, so only the set of rows is checked here,
        // not their order.
        assertEquals(sorted(Arrays.asList("手电筒", "天气预报")), sorted(titles(list)));
        assertEquals("应用更新(2)", title(updates));
        // The version column shows the installed name and then the catalogue's, for example 0.9 ->
        // 1.0 for the flashlight.
        assertEquals("0.9 -> 1.0", text(row(list, "手电筒"), R.id.manage_list_item_version));
        row(list, "天气预报").findViewById(R.id.manage_list_item_button).performClick();
        // The row's button must start DownloadService with soft_id 1003.
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(i -> DownloadService.class.getName()
                .equals(i.getComponent().getClassName()) && "1003".equals(i.getStringExtra("soft_id"))));

        // offline, the next start shows the count of the last check
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("2", tabBadge(offline).getText().toString());
    }

    @Test
    public void ignoreMovesARowToTheIgnoreListAndBack() {
        TextView badge = tabBadge();
        assertTrue(Apps.until(() -> "2".equals(badge.getText().toString())));
        Activity updates = openEntry(0);
        ListView list = list(updates);
        assertTrue(Apps.until(() -> titles(list).size() == 2));

        // Ignoring the flashlight must shrink the list to the weather row, cut the title count to
        // 1 and record the package in the update_ignore_list preferences.
        row(list, "手电筒").findViewById(R.id.manage_list_item_ignore_button).performClick();
        assertTrue(Apps.until(() -> titles(list).equals(Arrays.asList("天气预报"))));
        assertEquals("应用更新(1)", title(updates));
        assertTrue(app.getSharedPreferences("update_ignore_list", 0).contains("com.example.flashlight"));

        // the overflow's first entry: the ignore list
        ((DropdownSpinner) actionView(updates, R.id.update_actions)).selectPosition(0);
        Intent next = shadowOf(updates).getNextStartedActivityForResult().intent;
        Activity ignores = Robolectric.buildActivity(BaseFragmentActivity.class, next).setup().get();
        ListView ignored = list(ignores);
        assertTrue(Apps.until(() -> titles(ignored).equals(Arrays.asList("手电筒"))));
        // On the ignore list, the row's button takes the app back out, leaving the empty text and
        // removing the preference key.
        row(ignored, "手电筒").findViewById(R.id.manage_list_item_button).performClick();
        assertTrue(Apps.until(() -> titles(ignored).isEmpty()));
        assertEquals("没有忽略的更新", text(ignores.getWindow().getDecorView(), R.id.load_failed_text));
        assertFalse(app.getSharedPreferences("update_ignore_list", 0).contains("com.example.flashlight"));

        // Even a cancelled result must make the updates list reload, bringing back both rows.
        shadowOf(updates).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertTrue(Apps.until(() -> titles(list).size() == 2));
    }

    @Test
    public void theUninstallListSortsAndFollowsRemovals() throws Exception {
        // Entry 2 opens the uninstall list; its default order must equal the collator's sort of
        // its own titles.
        Activity uninstall = openEntry(2);
        ListView list = list(uninstall);
        assertTrue(Apps.until(() -> titles(list).size() == 3));
        assertEquals(sorted(titles(list)), titles(list));

        DropdownSpinner sort = (DropdownSpinner) actionView(uninstall, R.id.uninstall_sort);
        // Positions 2 and 1 of the sort spinner give opposite orders of the three apps, each
        // awaited because the list reloads.
        sort.selectPosition(2);
        assertTrue(Apps.until(() -> titles(list).equals(Arrays.asList("手电筒", "计算器", "天气预报"))));
        sort.selectPosition(1);
        assertTrue(Apps.until(() -> titles(list).equals(Arrays.asList("天气预报", "计算器", "手电筒"))));

        row(list, "计算器").findViewById(R.id.manage_list_item_button).performClick();
        // The button only asks the system to uninstall; the test then acts as the system by
        // deleting the package and sending the removal broadcast.
        Intent delete = shadowOf(uninstall).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.calculator", delete.getDataString());
        shadowOf(app.getPackageManager()).deletePackage("com.example.calculator");
        Apps.broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.calculator");
        // The removed row must drop out while the other two keep the order set by sort position 1.
        assertTrue(Apps.until(() -> titles(list).equals(Arrays.asList("天气预报", "手电筒"))));
    }

    @Test
    public void installsAndRemovalsKeepTheDesktopAndTheUpdatesCurrent() throws Exception {
        TextView badge = tabBadge();
        assertTrue(Apps.until(() -> "2".equals(badge.getText().toString())));

        // the update of the flashlight is installed over the old one
        Apps.install("com.example.flashlight", "手电筒", 10, "1.0", 310000, System.currentTimeMillis());
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.flashlight"));
        Apps.broadcast(replaced.putExtra(Intent.EXTRA_REPLACING, true));
        // its broadcast also started the desktop's first sync, which new apps are added to
        assertTrue(Apps.until(() -> AppUpdateManager.getNotIgnoredUpdates().size() == 1
                && PreferenceManager.getDefaultSharedPreferences(app).getBoolean("navigationInit", false)));

        // A new install after the sync must add an installed row for the app to the desktop table.
        Apps.install("com.example.music", "音乐", 10, "1.0", 100000, System.currentTimeMillis());
        Apps.broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.music");
        assertTrue(Apps.until(() -> installedOnDesktop("com.example.music")));

        // Removing the music app must drop its installed row; removing the weather app must clear
        // the last pending update.
        shadowOf(app.getPackageManager()).deletePackage("com.example.music");
        Apps.broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.music");
        assertTrue(Apps.until(() -> !installedOnDesktop("com.example.music")));
        shadowOf(app.getPackageManager()).deletePackage("com.example.weather");
        Apps.broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.weather");
        assertTrue(Apps.until(() -> AppUpdateManager.getNotIgnoredUpdates().isEmpty()));
    }

    @Test
    public void theInitServiceRefillsTheQueueAndTheSizesAndStartsPush() {
        // a download the user left queued in an earlier run
        DownloadDb.insertDownload(app.getContentResolver(), "1002", "计算器", 278176L,
                "http://d.appcenter.example/dl?sid=1002", "c.apk", "", "com.example.calculator", 1);
        DownloadDb.updateDownloadStatus(app, "1002", 1000L, "1", "继续");
        // the main screen started it; it runs now
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> InitAppDatumService.class.getName().equals(i.getComponent().getClassName())));
        Robolectric.buildService(InitAppDatumService.class).create().startCommand(0, 1);
        // The service's work finishes asynchronously: the wait ends once 1002 is back in the
        // pending queue and PushService has been started.
        assertTrue(Apps.until(() -> app.getPendingQueue().contains("1002") && shadowOf(app).getAllStartedServices()
                .stream().anyMatch(i -> PushService.class.getName().equals(i.getComponent().getClassName()))));
        assertEquals(Long.valueOf(1000), DownloadSizeCache.getDownloadedSize(app, "1002"));
    }

    private boolean installedOnDesktop(String pkg) {
        // Counts only installed rows for the package, as the desktop tests need.
        try (Cursor c = app.getContentResolver().query(AppListUri.uri, new String[] {"ssch"},
                "ssch=? and install=1", new String[] {pkg}, null)) {
            return c != null && c.getCount() > 0;
        }
    }

    private OthersFragment others() {
        // The manage tab is the fragment at index 2 of the main screen.
        return (OthersFragment) main.getFragment(2);
    }

    private TextView tabBadge() {
        return tabBadge(main);
    }

    /** The badge of the manage tab (the tab titled main_tab_box). */
    public static TextView tabBadge(MainActivity main) {
        ArrayList<View> found = new ArrayList<>();
        // Finds every view whose text matches the manage tab's title; only the one with id
        // tab_text is that tab's label.
        main.getWindow().getDecorView().findViewsWithText(found, main.getString(R.string.main_tab_box),
                View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.getId() == R.id.tab_text) {
                // The badge is a sibling of the label, so it is looked up in the label's parent.
                return (TextView) ((View) v.getParent()).findViewById(R.id.tab_badge);
            }
        }
        // Thrown when no tab label matches, which fails the test.
        throw new AssertionError("no manage tab");
    }

    /** Taps an entry of the manage tab and opens the screen it starts. */
    private Activity openEntry(int position) {
        GridView grid = (GridView) others().getView().findViewById(R.id.others_gridview);
        // Same route as opening the backup screen: an item click, then the recorded intent is
        // built into a BaseFragmentActivity.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(BaseFragmentActivity.class, next).setup().get();
    }

    static ListView list(Activity activity) {
        // The screens wrap their list in ListViewWithLoadInfo; the rows live in the inner
        // ListView.
        return ((ListViewWithLoadInfo) activity.findViewById(R.id.app_list)).getListView();
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // A hidden list counts as empty, so the empty state and a list still loading both read as
        // no rows.
        if (!list.isShown()) {
            return titles;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.manage_list_item_title);
            // Children without a title view are skipped, so only app rows are counted.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first laid-out child whose title matches exactly; duplicates after it
            // are never reached.
            if (title.equals(text(list.getChildAt(i), R.id.manage_list_item_title))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    static String text(View parent, int id) {
        TextView view = (TextView) parent.findViewById(id);
        // Null when the view has no child with that id, so a comparison fails instead of throwing.
        return view == null ? null : view.getText().toString();
    }

    static String title(Activity activity) {
        return text(activity.getWindow().getDecorView(), R.id.base_action_bar_title);
    }

    static View actionView(Activity activity, int actionId) {
        // Action views are tagged with their action id; findViewWithTag compares with equals, so
        // the boxed int matches.
        return activity.getWindow().getDecorView().findViewWithTag(actionId);
    }

    private static List<String> sorted(List<String> titles) {
        // Sorts a copy with the default locale's collator, leaving the caller's list unchanged.
        List<String> copy = new ArrayList<>(titles);
        copy.sort(java.text.Collator.getInstance());
        return copy;
    }
}
