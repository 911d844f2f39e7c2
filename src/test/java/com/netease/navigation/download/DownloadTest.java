/*
 * Drives the app's download path end to end under Robolectric. download() taps a detail page's
 * download button, which asks for a DownloadService start that Robolectric only records;
 * runServices() then runs each recorded request, so the download threads fetch from the endpoints
 * whose requests Stub records. A content observer set up in setUp stops every download thread at
 * its first progress report while gate is closed. held collects those threads, so a test can wait
 * until a given number are stalled, act on the UI, then open the gate and join them. Tests poll
 * with Stub.idleUntil and read state from the app's info map, DownloadDb rows, files,
 * notifications, toasts and the manager screens.
 */
package com.netease.navigation.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.navigation.APP;
import com.netease.navigation.R;
import com.netease.navigation.Stub;
import com.netease.navigation.base.actionbar.DropdownSpinner;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.provider.SoftDownloadListUri;
import com.netease.navigation.base.service.UpdateService;
import com.netease.navigation.base.view.ListViewWithLoadInfo;
import com.netease.navigation.http.FileUtil;
import com.netease.navigation.manage.Apps;
import com.netease.navigation.module.detail.AppDetailFragment;
import com.netease.navigation.module.download.BaseDownloadThread;
import com.netease.navigation.module.download.DownloadDb;
import com.netease.navigation.module.download.DownloadService;
import com.netease.navigation.module.download.DownloadSizeCache;
import com.netease.navigation.module.download.DownloadStarter;
import com.netease.navigation.module.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Downloads (detail page → service → file → install), the queue of 3, pause/resume, cancel, the manager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private APP app;
    private MainActivity main;
    /**
     * While the gate is closed, each download thread stops at its first progress report (inside the
     * row update it makes there) until the gate opens: a slow network, made certain.
     */
    private final Set<Thread> held = ConcurrentHashMap.newKeySet();
    /**
     * Volatile because tests replace the latch on the main thread while download threads read it
     * inside onChange. A count of 0 makes await return at once, so downloads run unhindered unless
     * a test swaps in a latch of 1 before starting them. A latch that has been opened stays open
     * for the rest of the test.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);

    @Before
    public void setUp() throws Exception {
        Stub.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = (APP) RuntimeEnvironment.getApplication();
        // Two installed apps that the catalogue has newer versions of (gallery 14, recorder 15).
        Apps.install("com.example.gallery", "相册", 10, "1.0", 1000, 0);
        Apps.install("com.example.recorder", "录音机", 11, "1.1", 1000, 0);
        // MainActivity is built once per test and kept, since openEntry reads its manage tab and
        // its started activities.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a null handler the change is dispatched on the thread that sent the notification. A
        // download thread notifying from its progress report therefore runs this method itself and
        // blocks inside it.
        app.getContentResolver().registerContentObserver(SoftDownloadListUri.uri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                // Walking the stack limits the hold to changes made inside
                // DownloadCallback.onProgress; inserts, state changes and updates from other code
                // pass through untouched.
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    if (e.getClassName().endsWith(".DownloadCallback") && e.getMethodName().equals("onProgress")) {
                        // Threads are recorded only while the gate is closed, so held.size()
                        // counts exactly the downloads stalled by the current latch.
                        if (gate.getCount() > 0) {
                            held.add(Thread.currentThread());
                        }
                        try {
                            // The 30-second bound keeps a thread from waiting forever if a test
                            // fails before opening the gate; an interrupt simply releases it.
                            gate.await(30, TimeUnit.SECONDS);
                        } catch (InterruptedException ignored) {
                        }
                        // One matching frame is enough; the rest of the stack is not examined.
                        return;
                    }
                }
            }
        });
    }

    @After
    public void tearDown() throws InterruptedException {
        // Opening the gate first lets held threads leave onChange, so the joins below end when the
        // downloads end rather than at their timeout.
        gate.countDown();
        // a download thread that outlives its test would post to the next test's main looper
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only BaseDownloadThread instances are awaited, and each join is bounded at 20
            // seconds so a stuck thread cannot hang the suite.
            if (t instanceof BaseDownloadThread) {
                t.join(20000);
            }
        }
    }

    @Test
    public void twoDownloadsFillTheirFilesAndOfferInstall() throws Exception {
        download("1001");
        download("1002");
        // runServices() is called inside the poll because the app may ask for further service
        // starts while earlier downloads are still running.
        assertTrue(Stub.idleUntil(() -> { runServices(); return done("1001") && done("1002"); }, 20000));
        // The saved file must match, byte for byte, what the direct file address serves.
        assertArrayEquals(served("1001"), Files.readAllBytes(apk("1001").toPath()));
        assertArrayEquals(served("1002"), Files.readAllBytes(apk("1002").toPath()));
        List<String> offered = new ArrayList<>();
        // Drains every recorded activity start. Only ACTION_VIEW intents count as install offers,
        // and each must carry the package-archive MIME type.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                assertEquals("application/vnd.android.package-archive", i.getType());
                offered.add(i.getData().getPath());
            }
        }
        assertTrue(offered.contains(apk("1001").getPath()));
        assertTrue(offered.contains(apk("1002").getPath()));
        // The notification id is the download row's auto id, so the finished notification is
        // looked up through DownloadDb.
        int id = DownloadDb.getAutoIdBySoftId(app.getContentResolver(), "1001");
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertEquals(R.drawable.stat_download_ok, n.icon);
    }

    @Test
    public void aFourthDownloadWaitsForAFreeSlot() throws Exception {
        // With the gate closed, the first three downloads stall at their first progress report and
        // keep all three slots busy.
        gate = new CountDownLatch(1);
        for (String sid : new String[]{"1003", "1004", "1005"}) {
            download(sid);
        }
        // held reaching 3 proves all three threads are running and stalled, so no slot is free
        // when the fourth is asked for.
        assertTrue(Stub.idleUntil(() -> { runServices(); return held.size() == 3; }, 20000));
        download("1006");
        runServices();
        // the queue is filled on the download thread, the toast follows on the main thread
        String queued = app.getString(R.string.soft_addto_list, "指南针");
        // Both conditions are polled together because the pending queue changes on the download
        // thread and the toast arrives later on the main thread.
        assertTrue(Stub.idleUntil(() -> app.getPendingQueue().contains("1006") && queued.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(queued, ShadowToast.getTextOfLatestToast());
        // No request to /dl carries sid 1006, so the queued download has not begun fetching.
        assertTrue(Stub.received("/dl").stream().noneMatch(r -> "1006".equals(r.get("sid"))));
        gate.countDown();
        // Once the gate opens and a slot frees, the queued 1006 starts by itself and all four
        // complete.
        assertTrue(Stub.idleUntil(() -> { runServices(); return done("1003") && done("1004") && done("1005") && done("1006"); }, 20000));
        assertArrayEquals(served("1006"), Files.readAllBytes(apk("1006").toPath()));
    }

    @Test
    public void pauseThenResumeFinishesTheFileWithARange() throws Exception {
        gate = new CountDownLatch(1);
        download("1007");
        assertTrue(Stub.idleUntil(() -> { runServices(); return held.size() == 1; }, 20000));
        // The progress notification's content intent opens the manager page.
        Activity manager = openManagerFromNotification("1007");
        // label() returns null until the row is laid out, so the poll keeps waiting instead of
        // throwing.
        assertTrue(Stub.idleUntil(() -> "暂停".equals(label(manager, 0)), 10000));
        rowButton(manager, 0).performClick();
        // The gate opens only after the pause click, so the released thread meets the pause and
        // stops with a partial file.
        gate.countDown();
        for (Thread t : held) {
            t.join(20000);
        }
        // The cached size must lie strictly between 0 and the full length, which proves the file
        // was left partial.
        long part = DownloadSizeCache.getDownloadedSize(app, "1007");
        long total = served("1007").length;
        assertTrue(part > 0 && part < total);
        // The info map holds "1" for the paused download.
        assertEquals("1", app.getInfoMap().get("1007"));
        assertTrue(Stub.idleUntil(() -> "继续".equals(label(manager, 0)), 10000));
        rowButton(manager, 0).performClick();
        assertTrue(Stub.idleUntil(() -> { runServices(); return done("1007"); }, 20000));
        // The resumed request asks for the rest of the file with an inclusive end. With part 4096
        // and total 10000, the header is bytes=4096-9999.
        assertEquals("bytes=" + part + "-" + (total - 1), last("/f/1007.apk").get("_range"));
        // The two pieces joined must equal the full served bytes.
        assertArrayEquals(served("1007"), Files.readAllBytes(apk("1007").toPath()));
    }

    @Test
    public void cancelRemovesTheRowAndTheFile() throws Exception {
        gate = new CountDownLatch(1);
        Activity detail = download("1008");
        assertTrue(Stub.idleUntil(() -> { runServices(); return held.size() == 1; }, 20000));
        Activity manager = openManagerFromNotification("1008");
        // Wait until the downloading page lists the row before long-pressing it.
        assertTrue(Stub.idleUntil(() -> rows(manager, 0).getCount() == 1, 10000));
        File file = apk("1008");
        assertTrue(file.exists());
        // A long press on the row opens a confirmation dialog, and its positive button cancels the
        // download.
        rows(manager, 0).getChildAt(0).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The detail page returns to the 下载 label while the thread is still held, so the
        // cancellation shows on screen before the thread ends.
        assertTrue(Stub.idleUntil(() -> "下载".equals(downloadButton(detail)), 10000));
        gate.countDown();
        for (Thread t : held) {
            t.join(20000);
        }
        // After the thread is released, the row, the file, the DownloadDb entry and the download
        // task must all be gone.
        assertTrue(Stub.idleUntil(() -> rows(manager, 0).getCount() == 0, 10000));
        assertFalse(file.exists());
        assertNull(DownloadDb.getDownloadBySoftId(app.getContentResolver(), "1008"));
        assertFalse(app.getDownloadTasks().containsKey("1008"));
    }

    @Test
    public void managerListsDownloadingAndDownloaded() throws Exception {
        Activity detail = download("1009");
        // The detail button switches to 安装 only after the file is complete.
        assertTrue(Stub.idleUntil(() -> { runServices(); return done("1009") && "安装".equals(downloadButton(detail)); }, 20000));
        // The gate closes only after 1009 has finished, so only 1010 stalls and stays on the
        // downloading page.
        gate = new CountDownLatch(1);
        download("1010");
        assertTrue(Stub.idleUntil(() -> { runServices(); return held.size() == 1; }, 20000));
        // Entry 1 of the manage tab is the download manager.
        Activity manager = openEntry(1);
        ListView downloaded = rows(manager, 1);
        // Page 0 is polled for the pause label and page 1 for one child, since both lists fill
        // asynchronously.
        assertTrue(Stub.idleUntil(() -> "暂停".equals(label(manager, 0)) && downloaded.getChildCount() == 1, 10000));
        assertEquals("相机", title(rows(manager, 0).getChildAt(0)));
        assertEquals("收音机", title(downloaded.getChildAt(0)));

        // The downloaded row's button starts an install intent for the saved file.
        downloaded.getChildAt(0).findViewById(R.id.list_item_button).performClick();
        Intent install = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File file = apk("1009");
        assertEquals(file.getPath(), install.getData().getPath());

        // The downloaded page's clear-all button asks for confirmation. Accepting it deletes the
        // finished file and resets the detail page's button, while the download still in progress
        // keeps its row.
        manager.findViewById(R.id.downloaded_all_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Stub.idleUntil(() -> downloaded.getChildCount() == 0 && "下载".equals(downloadButton(detail)), 10000));
        assertFalse(file.exists());
        assertEquals("相机", title(rows(manager, 0).getChildAt(0)));
    }

    @Test
    public void updateAllDownloadsEveryUpdateAtOnce() throws Exception {
        Activity updates = openEntry(0);
        ListView list = ((ListViewWithLoadInfo) updates.findViewById(R.id.app_list)).getListView();
        // The two apps installed in setUp at older version codes are listed as updates.
        assertTrue(Apps.until(() -> list.getChildCount() == 2));
        ((DropdownSpinner) updates.getWindow().getDecorView().findViewWithTag(R.id.update_actions)).selectPosition(1);
        // The poll does not call runServices; both files must still complete after position 1 of
        // the update-actions dropdown is chosen.
        assertTrue(Stub.idleUntil(() -> done("1011") && done("1012"), 20000));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.addto_download_list)));
        assertArrayEquals(served("1011"), Files.readAllBytes(apk("1011").toPath()));
        assertArrayEquals(served("1012"), Files.readAllBytes(apk("1012").toPath()));
    }

    @Test
    public void aRefusedDownloadEndsFailedFreesItsSlotAndRestartsInOneTap() {
        // a desktop entry of an app the store has withdrawn: its address is refused
        HashMap<String, Object> info = new HashMap<>();
        info.put("sid", "9001");
        info.put("sn", "旧应用");
        info.put("sdlu", "http://d.appcenter.example/dl?sid=9001");
        info.put("ssch", "com.example.old");
        info.put("ssz", "1000");
        info.put("svscd", "1");
        DownloadStarter.startDownloadIfAllowed(app, info);
        // The info map holding "2" is the state this test expects after the refusal. The task's
        // removal from getDownloadTasks shows its slot is free.
        assertTrue(Stub.idleUntil(() -> { runServices(); return "2".equals(app.getInfoMap().get("9001")); }, 20000));
        assertFalse(app.getDownloadTasks().containsKey("9001"));
        assertTrue(Stub.idleUntil(() -> app.getString(R.string.soft_download_failed, "旧应用")
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        // the refusal's empty answer leaves the stored size as it was
        assertEquals(1000L, DownloadDb.getDownloadBySoftId(app.getContentResolver(), "9001").get("total_size"));

        Activity manager = openEntry(1);
        // The failed row's button shows 下载 again. One tap records a new service start for the same
        // soft_id.
        assertTrue(Stub.idleUntil(() -> "下载".equals(label(manager, 0)), 10000));
        rowButton(manager, 0).performClick();
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals("9001", again.getStringExtra("soft_id"));
    }

    @Test
    public void aFinishedAppStartedAgainWithoutASizeShowsFinished() throws Exception {
        download("1001");
        assertTrue(Stub.idleUntil(() -> { runServices(); return done("1001"); }, 20000));
        // Resetting toasts makes the check below see only what the second start shows.
        ShadowToast.reset();
        // a desktop entry of the same app that carries no size
        HashMap<String, Object> info = new HashMap<>();
        info.put("sid", "1001");
        info.put("sn", "手电筒");
        info.put("sdlu", "http://d.appcenter.example/dl?sid=1001");
        info.put("ssch", "com.example.flashlight");
        // This entry lacks "ssz" and "svscd". The expected toast is the quoted app name followed
        // by download_finish_tips.
        DownloadStarter.startDownloadIfAllowed(app, info);
        String finished = "\"手电筒\"" + app.getString(R.string.download_finish_tips);
        assertTrue(Stub.idleUntil(() -> { runServices(); return finished.equals(ShadowToast.getTextOfLatestToast()); }, 10000));
    }

    @Test
    public void theUpdateServiceRestartedWithoutItsIntentStops() {
        // the system restarts the killed service with no intent
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // A null intent is what the system passes when it restarts a killed service; the service
        // must stop itself.
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void wifiOnlyStartsNothingOnMobileData() {
        // commit() writes synchronously, so the setting is in effect before the tap.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("without_wifi_download", true).commit();
        // The tap shows the wifi-only toast. The loop drains every recorded service start, and
        // none of them may be DownloadService.
        download("1010");
        assertEquals(app.getString(R.string.without_wifi_download_title), ShadowToast.getTextOfLatestToast());
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse(DownloadService.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    // ---- helpers ----

    /** Opens the app's detail page the way the app does and taps its download button. */
    private Activity download(String sid) {
        // createIntent places this bundle as the fragment argument, from which the detail page
        // reads "softid".
        Bundle b = new Bundle();
        b.putString("softid", sid);
        Intent intent = BaseFragmentActivity.createIntent(app, AppDetailFragment.class.getName(), b);
        Activity detail = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        // The button becomes visible with the 下载 label only once the page has loaded its data, so
        // the tap waits for that.
        assertTrue(Stub.idleUntil(() -> {
            Button button = detail.findViewById(R.id.base_action_bar_download);
            return button.getVisibility() == View.VISIBLE && "下载".equals(button.getText().toString());
        }, 10000));
        detail.findViewById(R.id.base_action_bar_download).performClick();
        return detail;
    }

    /** Plays the system's part: runs the DownloadService start requests the app made. */
    private void runServices() {
        // Robolectric records startService calls instead of running them. Each DownloadService
        // intent gets a new service instance, created and started with startId 1; other intents
        // are drained and dropped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (DownloadService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(DownloadService.class, i).create().startCommand(0, 1);
            }
        }
    }

    /** Taps the download's progress notification, which opens the download manager. */
    private Activity openManagerFromNotification(String sid) {
        int id = DownloadDb.getAutoIdBySoftId(app.getContentResolver(), sid);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        // The intent saved inside the notification's PendingIntent is launched directly as the
        // activity.
        return Robolectric.buildActivity(BaseFragmentActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
    }

    /** Taps an entry of the manage tab: 0 updates, 1 downloads. */
    private Activity openEntry(int position) {
        // Fragment 2 of MainActivity is the manage tab. Its grid child at the position is clicked
        // as a tap, and the activity that the click starts is built.
        GridView grid = main.getFragment(2).getView().findViewById(R.id.others_gridview);
        grid.performItemClick(grid.getChildAt(position), position, position);
        return Robolectric.buildActivity(BaseFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The list of the manager's page: 0 downloading, 1 downloaded. */
    private static ListView rows(Activity manager, int page) {
        // Each manager page is found from its clear-all button: the button's parent is the page's
        // bar, and the bar's parent holds that page's app_list.
        View bar = (View) manager.findViewById(page == 0 ? R.id.downloading_all_button : R.id.downloaded_all_button).getParent();
        return ((ListViewWithLoadInfo) ((View) bar.getParent()).findViewById(R.id.app_list)).getListView();
    }

    private static Button rowButton(Activity manager, int row) {
        View child = rows(manager, 0).getChildAt(row);
        // Returns null while the row is not laid out, so polls see null instead of throwing.
        return child == null ? null : (Button) child.findViewById(R.id.list_item_button);
    }

    private static String label(Activity manager, int row) {
        Button b = rowButton(manager, row);
        return b == null ? null : b.getText().toString();
    }

    private static String downloadButton(Activity detail) {
        return ((Button) detail.findViewById(R.id.base_action_bar_download)).getText().toString();
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.list_item_title)).getText().toString();
    }

    private boolean done(String sid) {
        // "9" in the info map is the finished state that these tests wait for.
        return "9".equals(app.getInfoMap().get(sid));
    }

    private File apk(String sid) {
        // Throws NullPointerException when DownloadDb has no row for the id. The file name comes
        // from the row's save_file, under FileUtil.getApkDir.
        HashMap row = DownloadDb.getDownloadBySoftId(app.getContentResolver(), sid);
        return new File(FileUtil.getApkDir(), (String) row.get("save_file"));
    }

    /** The stand-in's bytes for the app, fetched from its direct address. */
    private static byte[] served(String sid) throws Exception {
        // Reads the whole body from the direct file address; try-with-resources closes the stream.
        try (InputStream in = new URL("http://d.appcenter.example/f/" + sid + ".apk").openStream()) {
            return in.readAllBytes();
        }
    }

    private static Map<String, String> last(String path) {
        // Returns the most recent request recorded for the path; an empty list throws
        // IndexOutOfBoundsException.
        List<Map<String, String>> r = Stub.received(path);
        return r.get(r.size() - 1);
    }
}
