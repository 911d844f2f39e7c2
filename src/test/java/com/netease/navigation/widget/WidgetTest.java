/*
 * Drives the home-screen widget under Robolectric: each test creates a widget through the shadow
 * AppWidgetManager, reads the views it renders, clicks them and checks which Intent the app
 * starts. The first test installs two apps and opens each through its folder in MainActivity, so
 * the widget lists the later launch first. It then waits for headline text and matches it against
 * the titles in default SharedPreferences to find the docid the click must carry. The second test
 * creates a widget before any launch and checks the empty panel.
 */
package com.netease.navigation.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.navigation.APP;
import com.netease.navigation.MainScreen;
import com.netease.navigation.R;
import com.netease.navigation.RealTabHost;
import com.netease.navigation.Stub;
import com.netease.navigation.module.info.InfoDataUtils;
import com.netease.navigation.module.info.detailpage.NewsPageFragment;
import com.netease.navigation.module.main.MainActivity;
import com.netease.navigation.module.widget.ApperWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget: recently launched apps and the news headlines. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class WidgetTest {
    // The Robolectric application cast to the app's class; its shadow records started activities,
    // which the click assertions read in order.
    private APP app;
    // Shadow of the widget manager, used to create widgets and to get the View each one currently
    // renders.
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        Stub.start();
        app = (APP) RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    // Taps the folder on the main grid, then the app inside it. onBackPressed leaves the folder so
    // that a following call can tap the main grid again.
    private static void launchFromFolder(MainActivity activity, String folder, String name) {
        GridView main = (GridView) activity.findViewById(R.id.main_grid);
        GridView grid = (GridView) activity.findViewById(R.id.folder_grid);
        MainScreen.tapCell(main, "fn", folder);
        MainScreen.tapCell(grid, "sn", name);
        activity.onBackPressed();
        MainScreen.pass(1000);
    }

    // Throws ClassCastException if id is not a TextView, and NullPointerException if the widget
    // view has no such id.
    private String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void showsLaunchedAppsAndHeadlinesThatOpen() throws Exception {
        MainScreen.install("com.example.calculator", "计算器");
        MainScreen.install("com.example.chess", "象棋");
        MainActivity activity = MainScreen.firstRun();
        // Returns the new widget id, which every later lookup and the rotation step use.
        int id = widgets.createWidget(ApperWidgetProvider.class, R.layout.apper_widget_provider);
        // The test keeps reading this same View object after later updates; only the rotation step
        // fetches a fresh one.
        View widget = widgets.getViewFor(id);
        // Waits up to 10000 ms for any headline text, then checks that the news list path was
        // requested at least once.
        Stub.idleUntil(() -> text(widget, R.id.info_text).length() > 0, 10000);
        assertTrue(Stub.received("/nc/article/list/T1366181186205/0-10.html").size() > 0);

        // Launch order matters: 计算器 first and 象棋 second, so 象棋 is expected in slot 0 and 计算器 in
        // slot 1.
        launchFromFolder(activity, "常用工具", "计算器");
        launchFromFolder(activity, "游戏", "象棋");
        // Waiting here, rather than asserting at once, gives the widget up to 5000 ms to reflect
        // the second launch.
        Stub.idleUntil(() -> "象棋".equals(text(widget, R.id.widget_app_text0)), 5000);
        assertEquals("计算器", text(widget, R.id.widget_app_text1));
        // With only two apps launched, the third slot stays INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.widget_app_container2).getVisibility());
        // Drops the activities the two launches started, so the next getNextStartedActivity
        // returns only what the widget click starts.
        shadowOf(app).clearNextStartedActivities();

        // Slot 1 holds 计算器, so its click must start an activity in com.example.calculator.
        widget.findViewById(R.id.widget_app_container1).performClick();
        assertEquals("com.example.calculator", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // the headline shown is one of the three the stand-in listed first for the column
        String shown = text(widget, R.id.info_text);
        // The loop checks the keys title0 to title2 and takes docid with the same index when the
        // title equals the shown text. docid stays null if no title matches, and the next line
        // fails.
        String docid = null;
        for (int i = 0; i < 3; i++) {
            if (shown.equals(PreferenceManager.getDefaultSharedPreferences(app).getString("title" + i, null))) {
                docid = PreferenceManager.getDefaultSharedPreferences(app).getString("docid" + i, null);
            }
        }
        assertNotNull(docid);
        // The headline click must start an activity whose fragment_class is NewsPageFragment, with
        // that docid inside the fragment_argument bundle.
        widget.findViewById(R.id.info_text).performClick();
        Intent article = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsPageFragment.class.getName(), article.getStringExtra("fragment_class"));
        assertEquals(docid, article.getBundleExtra("fragment_argument").getString("docid"));

        // the headlines are refreshed, then the phone turns and the home screen redraws the widget from what it was sent last
        InfoDataUtils.cacheWidgetTopItems(app);
        // pass(100) comes after the refresh, so the redraw below happens after it.
        MainScreen.pass(100);
        // Rotation rebuilds the view, so getViewFor is called again. Slot 0 still showing 象棋 shows
        // that the refresh did not drop the app slots.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        assertEquals("象棋", text(widgets.getViewFor(id), R.id.widget_app_text0));
    }

    @Test
    public void emptyWidgetOpensTheDesktopTab() {
        // No apps are installed or launched in this test, so the widget is drawn with no recent
        // apps.
        int id = widgets.createWidget(ApperWidgetProvider.class, R.layout.apper_widget_provider);
        View widget = widgets.getViewFor(id);
        // Empty state: empty_container is VISIBLE and the first app panel is GONE.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.empty_container).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.app_panel0).getVisibility());

        widget.findViewById(R.id.empty_container).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The default of -1 makes a missing showTab extra fail; 0 is the value expected for the
        // desktop tab.
        assertEquals(0, open.getIntExtra("showTab", -1));
    }
}
