/*
 * Exercises the desktop backup and restore screen, opened as the fourth entry of the manage tab's
 * grid, against the stubbed server. setUp installs three apps, builds the main screen and runs the
 * first navigation sync, so the desktop table has rows to back up. The tests change app placement
 * through AppListDao and read the result back through the AppListUri provider. The cookie in the
 * default preferences decides the path: with a login cookie, saving sends /index/backup and
 * restoring reports through toasts and a download offer. With an empty cookie, both actions open
 * the login screen instead.
 */
package com.netease.navigation.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;

import com.netease.navigation.APP;
import com.netease.navigation.R;
import com.netease.navigation.Stub;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.provider.AppListUri;
import com.netease.navigation.http.HttpUtil;
import com.netease.navigation.module.account.LoginFragment;
import com.netease.navigation.module.download.DownloadService;
import com.netease.navigation.module.main.MainActivity;
import com.netease.navigation.module.navigation.AppListDao;
import com.netease.navigation.module.navigation.NavigationSync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Backup of the desktop to the server and its restore, behind the login. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private APP app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        app = (APP) RuntimeEnvironment.getApplication();
        // All three apps share one install time, so only their labels and sizes differ here.
        long now = System.currentTimeMillis();
        Apps.install("com.example.flashlight", "手电筒", 10, "1.0", 300000, now);
        Apps.install("com.example.weather", "天气预报", 12, "1.2", 100000, now);
        Apps.install("com.example.music", "音乐", 10, "1.0", 100000, now);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // fragments have views for openBackup to click.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the desktop as the first sync after the guide leaves it
        assertTrue(NavigationSync.fetchNavigation(app));
    }

    @Test
    public void aBackupIsRestoredAndTheMissingAppsOfferedForDownload() throws Exception {
        // A real login through HttpUtil against the stub; its login_cookie is stored under the key
        // cookie, and the backup request must carry it.
        String cookie = (String) HttpUtil.login("tester@portal.example", "pass1234", app).get("login_cookie");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cookie", cookie).commit();
        // the user moves the flashlight into the media folder, then backs the desktop up
        AppListDao.updateAppPlacement(app, "手电筒", 2, "影音娱乐", 1, 0, 9);
        // Opened before any action runs; the same activity then serves both the save and the
        // restore.
        Activity backup = openBackup();
        backup.findViewById(R.id.backup_save_layout).performClick();
        // The save runs off the main thread, so the test polls for the success toast instead of
        // checking once.
        assertTrue(Apps.until(() -> "桌面备份成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(last(Stub.received("/index/backup")).get("_cookie").contains(cookie));
        assertEquals("true", last(Stub.received("/index/backup")).get("_tls"));

        // later the desktop is changed again and the weather app is uninstalled
        AppListDao.updateAppPlacement(app, "手电筒", 1, "常用工具", 0, 0, 9);
        shadowOf(app.getPackageManager()).deletePackage("com.example.weather");
        Apps.broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.weather");
        // The removal is handled asynchronously; the wait ends once no installed desktop row for
        // the weather app remains.
        assertTrue(Apps.until(() -> fidOf("com.example.weather") == null));
        // a minute passes
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("backup_save_time", System.currentTimeMillis() - 61000).commit();

        backup.findViewById(R.id.backup_backup_layout).performClick();
        assertTrue(Apps.until(() -> "桌面恢复成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(Integer.valueOf(2), fidOf("com.example.flashlight"));
        // The restore must offer the one backed-up app that is no longer installed; the message
        // names it and gives the count 1.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("备份中有天气预报等1个应用未安装，是否全部下载？", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, before the started
        // services are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(i -> DownloadService.class.getName()
                .equals(i.getComponent().getClassName()) && "1003".equals(i.getStringExtra("soft_id"))));
    }

    @Test
    public void withoutLoginBothActionsOpenTheLoginAndNothingRuns() {
        // An empty cookie stands for a user who is not logged in.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cookie", "").commit();
        Activity backup = openBackup();
        backup.findViewById(R.id.backup_save_layout).performClick();
        // Robolectric records started activities without launching them, so the intent is read
        // from the shadow and its fragment_class is checked.
        Intent login = shadowOf(backup).getNextStartedActivity();
        assertEquals(LoginFragment.class.getName(), login.getStringExtra("fragment_class"));
        backup.findViewById(R.id.backup_backup_layout).performClick();
        assertNotNull(shadowOf(backup).getNextStartedActivity());
        // no progress ticks were left running
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
    }

    private Activity openBackup() {
        // The grid item at position 3 is clicked through performItemClick, since a plain click on
        // the child would bypass the grid's item listener.
        GridView grid = (GridView) main.getFragment(2).getView().findViewById(R.id.others_gridview);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        Intent next = shadowOf(main).getNextStartedActivity();
        // The screen is built from the recorded intent, because the started activity itself is
        // never created.
        return Robolectric.buildActivity(BaseFragmentActivity.class, next).setup().get();
    }

    private static java.util.Map<String, String> last(java.util.List<java.util.Map<String, String>> requests) {
        // Throws if nothing was recorded, which also fails the test.
        return requests.get(requests.size() - 1);
    }

    private Integer fidOf(String pkg) {
        // Only installed rows count, so the result turns null as soon as the uninstalled app's row
        // is marked or removed.
        try (Cursor c = app.getContentResolver().query(AppListUri.uri, new String[] {"fid"},
                "ssch=? and install=1", new String[] {pkg}, null)) {
            return c != null && c.moveToFirst() ? c.getInt(0) : null;
        }
    }
}
