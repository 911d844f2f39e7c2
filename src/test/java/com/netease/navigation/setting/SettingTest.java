/*
 * Drives the settings screen end to end under Robolectric. Each test starts MainActivity, reaches
 * SettingActivity through cell 5 of the manage tab's grid, taps preference rows by key, and then
 * checks stored preferences, notifications, started or stopped services, dialogs and download
 * records. openSettings and click are the shared entry points. runDownloads and lastStartedService
 * both drain the application's queue of started-service intents, so each call consumes intents and
 * a later call sees only newer ones. Across one test, the default SharedPreferences, the content
 * provider tables and the main activity controller built in setUp are shared.
 */
package com.netease.navigation.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.netease.navigation.APP;
import com.netease.navigation.R;
import com.netease.navigation.Stub;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.provider.AppListUri;
import com.netease.navigation.http.FileUtil;
import com.netease.navigation.http.NetworkUtils;
import com.netease.navigation.manage.Apps;
import com.netease.navigation.manage.ManageTest;
import com.netease.navigation.module.detail.AppDetailFragment;
import com.netease.navigation.module.download.DownloadDb;
import com.netease.navigation.module.download.DownloadService;
import com.netease.navigation.module.download.FileDownloader;
import com.netease.navigation.module.feedback.FeedBackListActivity;
import com.netease.navigation.module.main.MainActivity;
import com.netease.navigation.module.navigation.AppListDao;
import com.netease.navigation.module.navigation.NavigationSync;
import com.netease.navigation.module.setting.PushService;
import com.netease.navigation.module.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/** The settings screen opened from the manage tab: switches, push, version check, revert, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private APP app;
    private SharedPreferences prefs;
    /**
     * Replaced inside revertBringsTheDesktopBackToTheServerDefault after navigationInit is set, so
     * openSettings and the lifecycle calls always act on the current main activity.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before the application object is read and before MainActivity is built; external
        // storage is then set to mounted so code that checks the storage state, such as the APK
        // directory used by downloads, finds it available.
        Stub.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = (APP) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // One installed package is registered before MainActivity starts, so the manage tab and
        // the desktop have an installed app to show; fidOf and flashlightFolder look for this same
        // package name.
        Apps.install("com.example.flashlight", "手电筒", 10, "1.0", 300000, System.currentTimeMillis());
        // setup() runs create, start and resume, so the manage fragment's view exists before
        // openSettings reads its grid.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
    }

    @Test
    public void theVersionRowOffersTheNewerVersionDownloadsItAndTheTabShowsIt() {
        SettingActivity settings = openSettings();
        Preference version = settings.findPreference("check_new_version");
        // The version row's summary changes only once the update check has finished; Apps.until is
        // given the condition and its result is asserted, so a summary that never changes fails
        // the test.
        assertTrue(Apps.until(() -> "发现新版本：1.1".equals(String.valueOf(version.getSummary()))));

        click(settings, "check_new_version");
        // Confirming the dialog starts the upgrade download, but Robolectric only records started
        // services, so the loop hands queued DownloadService intents to runDownloads on every pass
        // until the upgrade_softid record reaches status 9.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Apps.until(() -> {
            runDownloads();
            Map record = DownloadDb.getDownloadBySoftId(app.getContentResolver(), "upgrade_softid");
            return record != null && "9".equals(record.get("status"));
        }));
        // The file name comes from the record's save_file column and is resolved against the APK
        // directory; its length is compared with the expected size of the fetched upgrade file.
        File apk = new File(FileUtil.getApkDir(), (String) DownloadDb.getDownloadBySoftId(app.getContentResolver(),
                "upgrade_softid").get("save_file"));
        assertEquals(312320, apk.length());

        // back on the manage tab, the self-update counts on its badge and on the settings entry
        settings.finish();
        // Cycling the controller through pause, stop, restart, start and resume makes the main
        // activity run its resume path again after the download has finished.
        mainController.pause().stop().restart().start().resume();
        TextView badge = ManageTest.tabBadge(main);
        assertEquals("1", badge.getText().toString());
        GridView grid = (GridView) main.getFragment(2).getView().findViewById(R.id.others_gridview);
        // Cell 5 is the settings entry that openSettings taps; its tag must carry the count of 1
        // for the self-update.
        assertEquals(1, ((Map) grid.getAdapter().getItem(5)).get("tag"));
    }

    @Test
    public void pushSwitchStartsAndStopsThePushService() {
        SettingActivity settings = openSettings();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PushService.class);
        // The shadow ActivityManager is told that PushService is running, so the first tap stops
        // it; later the list is emptied, so the second tap starts it instead.
        shadowOf(am).setServices(Collections.singletonList(running));
        click(settings, "push_switcher");
        // The opposite default is passed to getBoolean, so a key that was never written fails the
        // assertion instead of passing on the default.
        assertFalse(prefs.getBoolean("push_switcher", true));
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        shadowOf(am).setServices(Collections.emptyList());
        click(settings, "push_switcher");
        assertTrue(prefs.getBoolean("push_switcher", false));
        // lastStartedService drains every queued start, so the check passes if PushService was
        // among them in any position.
        assertEquals(PushService.class.getName(), lastStartedService(PushService.class.getName()));
    }

    @Test
    public void aPushedAppBecomesANotificationThatOpensItsPage() {
        // the last push this device got was the one before the newest app of the catalogue
        prefs.edit().putString("lastappid", "soft_1018_soft").commit();
        // startCommand(0, 1) passes no flags and start id 1; the service is created and started by
        // hand because Robolectric does not run services on its own.
        ServiceController<PushService> push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test waits for a notification under id 1010 before reading it, because it may be
        // posted after startCommand returns.
        assertTrue(Apps.until(() -> shadowOf(nm).getNotification(1010) != null));
        Notification n = shadowOf(nm).getNotification(1010);
        assertTrue(String.valueOf(n.tickerText).startsWith("俄罗斯方块"));
        // The content intent is a PendingIntent; the shadow returns the Intent it wraps, which
        // names the fragment class and carries its arguments in a bundle.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppDetailFragment.class.getName(), open.getStringExtra("fragment_class"));
        assertEquals("1024", open.getBundleExtra("fragment_argument").getString("softid"));
        // Launching BaseFragmentActivity with that same intent shows that it places the named
        // fragment in android.R.id.content.
        BaseFragmentActivity page = Robolectric.buildActivity(BaseFragmentActivity.class, open).setup().get();
        assertTrue(page.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof AppDetailFragment);
        // The service must replace the lastappid stored at the start of the test with the id of
        // the app it pushed.
        assertTrue(Apps.until(() -> "soft_1024_soft".equals(prefs.getString("lastappid", ""))));
        push.destroy();
    }

    @Test
    public void noPicturesOnMobileDataAndRecommendationsFollowTheirSwitches() {
        SettingActivity settings = openSettings();
        // shouldHideImages reports false before the switch is tapped, so the later true can only
        // come from the stored preference.
        assertFalse(NetworkUtils.shouldHideImages(app));
        click(settings, "without_image_2g3g");
        assertTrue(prefs.getBoolean("without_image_2g3g", false));
        assertTrue(NetworkUtils.shouldHideImages(app));
        click(settings, "show_recommend");
        assertFalse(prefs.getBoolean("show_recommend", true));
        // the stored values stay as shown when the screen opens again
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((android.preference.CheckBoxPreference) again.findPreference("without_image_2g3g")).isChecked());
        assertFalse(((android.preference.CheckBoxPreference) again.findPreference("show_recommend")).isChecked());
    }

    @Test
    public void theNotificationBarSwitchCancelsAndShowsTheUpdateNotification() {
        SettingActivity settings = openSettings();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // shown once the update check at the start is done
        assertTrue(Apps.until(() -> shadowOf(nm).getNotification(R.string.app_name) != null));
        click(settings, "show_in_notifybar");
        assertFalse(prefs.getBoolean("show_in_notifybar", true));
        // Turning the switch off cancels the notification kept under R.string.app_name, which is
        // used as the notification id.
        assertNull(shadowOf(nm).getNotification(R.string.app_name));
        click(settings, "show_in_notifybar");
        assertTrue(prefs.getBoolean("show_in_notifybar", false));
        Notification n = shadowOf(nm).getNotification(R.string.app_name);
        assertNotNull(n);
        // The restored notification must be ongoing, and its content intent must open the main
        // activity on tab 2, the manage tab that openSettings uses.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(2, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("showTab", -1));
    }

    @Test
    public void wifiOnlyOffWifiCancelsTheRunningDownloads() {
        // A download row and a live FileDownloader are registered before the settings screen
        // opens, so turning on the Wi-Fi-only switch has a task to cancel.
        DownloadDb.insertDownload(app.getContentResolver(), "1001", "手电筒", 278160L,
                "http://d.appcenter.example/dl?sid=1001", "a.apk", "", "com.example.flashlight", 1);
        // The status is set to 0 here; after the switch it must read 1, which shows the row was
        // rewritten rather than left as it was.
        DownloadDb.updateDownloadStatus(app, "1001", null, "0", "暂停");
        app.putDownloadTask("1001", new FileDownloader(app, "http://d.appcenter.example/dl?sid=1001", 278160L,
                new File(FileUtil.getApkDir()), "a.apk", "1001"));
        SettingActivity settings = openSettings();
        click(settings, "without_wifi_download");
        assertTrue(prefs.getBoolean("without_wifi_download", false));
        // The cancel must remove the task from the application's task map as well as update the
        // database row.
        assertTrue(app.getDownloadTasks().isEmpty());
        assertEquals("1", DownloadDb.getDownloadBySoftId(app.getContentResolver(), "1001").get("status"));
    }

    @Test
    public void revertBringsTheDesktopBackToTheServerDefault() {
        // Fetching the navigation first fills the app list with the server layout, so fid holds
        // the folder the server assigned before the test moves the app.
        assertTrue(NavigationSync.fetchNavigation(app));
        int fid = fidOf("com.example.flashlight");
        // The app is moved to folder fid + 1, so finding fid again after the revert shows that the
        // server placement was restored.
        AppListDao.updateAppPlacement(app, "手电筒", fid + 1, "影音娱乐", 9, 0, 0);
        // the desktop as it is after the first start, behind the settings screen
        prefs.edit().putBoolean("navigationInit", true).commit();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        GridView desktop = (GridView) main.findViewById(R.id.main_grid);
        assertTrue(Apps.until(() -> "影音娱乐".equals(flashlightFolder(desktop))));
        SettingActivity settings = openSettings();
        // The main activity is stopped before the revert, so the restart below has to reload the
        // desktop to show the change.
        mainController.pause().stop();
        click(settings, "backup_to_initial");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The revert finishes with this toast, so waiting on its text orders the fid check after
        // the work is done.
        assertTrue(Apps.until(() -> "已恢复初始桌面".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(fid, fidOf("com.example.flashlight"));
        // back on the desktop, it shows the server's folders
        mainController.restart().resume();
        assertTrue(Apps.until(() -> "常用工具".equals(flashlightFolder(desktop))));
    }

    @Test
    public void aboutFeedbackAndTheImprovementPlan() {
        SettingActivity settings = openSettings();
        click(settings, "product_improve_plan");
        AlertDialog plan = ShadowAlertDialog.getLatestAlertDialog();
        CheckBox agree = (CheckBox) plan.findViewById(R.id.agree_check);
        // The agree box starts checked. Unchecking it and confirming must store agreed as false,
        // and the main looper is idled so that work posted by the click runs before the read.
        assertTrue(agree.isChecked());
        agree.setChecked(false);
        plan.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("agreed", true));

        click(settings, "feedback");
        assertEquals(FeedBackListActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        click(settings, "about");
        Intent about = shadowOf(settings).getNextStartedActivity();
        BaseFragmentActivity page = Robolectric.buildActivity(BaseFragmentActivity.class, about).setup().get();
        GridView links = (GridView) page.findViewById(R.id.account_grid);
        assertEquals(2, links.getAdapter().getCount());
        // The link grid has two cells; position 1 is the second link, and its click must open a
        // browser view intent on the profile address.
        links.performItemClick(links.getChildAt(1), 1, 1);
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://microblog.example/u/1000000002", browser.getDataString());
    }

    /**
     * Reaches SettingActivity the way a user does: it taps cell 5 of the manage tab's grid,
     * asserts that the started intent names SettingActivity and launches it with that intent. It
     * needs main resumed with fragment 2's view created.
     */
    private SettingActivity openSettings() {
        GridView grid = (GridView) main.getFragment(2).getView().findViewById(R.id.others_gridview);
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, next).setup().get();
    }

    /** Taps a row of the settings list, as PreferenceScreen's list does. */
    private static void click(SettingActivity settings, String key) {
        // Looks in the root adapter for the row with a matching key and sends onItemClick with
        // that row's position, skipping rows that are not preferences; an unknown key throws
        // AssertionError instead of silently tapping nothing.
        ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            if (row instanceof Preference && key.equals(((Preference) row).getKey())) {
                settings.getPreferenceScreen().onItemClick(settings.getListView(), null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /**
     * Drains every queued started-service intent and returns the class name if any of them named
     * it, otherwise null; intents for other services are consumed and lost to later callers.
     */
    private String lastStartedService(String className) {
        String found = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (className.equals(i.getComponent().getClassName())) {
                found = className;
            }
        }
        return found;
    }

    /**
     * Drains the started-service queue and runs each DownloadService intent through a newly
     * created service with start id 1, discarding other intents. It is called on each pass of a
     * wait loop, so downloads requested later are picked up on later passes.
     */
    private void runDownloads() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (DownloadService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(DownloadService.class, i).create().startCommand(0, 1);
            }
        }
    }

    /** The desktop folder whose icons show the installed flashlight. */
    private static Object flashlightFolder(GridView desktop) {
        // Returns the fn value of the first folder whose sicn text contains the package name, or
        // null when no folder does; callers wait until it equals the expected folder name.
        for (int i = 0; i < desktop.getAdapter().getCount(); i++) {
            Map folder = (Map) desktop.getAdapter().getItem(i);
            if (String.valueOf(folder.get("sicn")).contains("com.example.flashlight")) {
                return folder.get("fn");
            }
        }
        return null;
    }

    private int fidOf(String pkg) {
        // Queries the app list for the installed row of the package and asserts that one exists;
        // if several rows match, fid comes from the first.
        try (Cursor c = app.getContentResolver().query(AppListUri.uri, new String[] {"fid"},
                "ssch=? and install=1", new String[] {pkg}, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }
}
