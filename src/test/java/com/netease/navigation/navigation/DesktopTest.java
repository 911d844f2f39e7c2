/*
 * Drives the desktop tab of MainActivity under Robolectric: syncing folders from the server,
 * launching and downloading apps, building and editing folders, the drag menu, the add-app pages,
 * folder shortcuts and the search bar. Each test installs fake packages with MainScreen.install,
 * starts the app with MainScreen.firstRun, and then acts only through views and synthetic touch
 * events. The helpers cell, tap, drag and swipe each advance time with MainScreen.pass, so posted
 * work and animations run before the next step. Outcomes are read from three places: the grid
 * adapters' item maps, the requests that Stub.received returns, and AppListUri rows read by row.
 */
package com.netease.navigation.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.navigation.APP;
import com.netease.navigation.MainScreen;
import com.netease.navigation.R;
import com.netease.navigation.RealTabHost;
import com.netease.navigation.Stub;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.provider.AppListUri;
import com.netease.navigation.base.receiver.AppInstallReceiver;
import com.netease.navigation.http.AppUpdateManager;
import com.netease.navigation.module.detail.AppDetailFragment;
import com.netease.navigation.module.detail.CommentListFragment;
import com.netease.navigation.module.download.DownloadService;
import com.netease.navigation.module.main.MainActivity;
import com.netease.navigation.module.navigation.DesktopFolderActivity;
import com.netease.navigation.module.navigation.RecommendMoreFragment;
import com.netease.navigation.module.search.SearchMainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The desktop tab: sync, folders, launching and downloading, the drag menu, "add app", the folder shortcut, search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class DesktopTest {
    // Set in setUp for every test. row uses it to query the provider, and the tests use it to read
    // started services and sent broadcasts from its shadow.
    private APP app;

    @Before
    public void setUp() {
        // Started first in every test; the tests later read what it received through Stub.received
        // and wait on it with Stub.idleUntil.
        Stub.start();
        app = (APP) RuntimeEnvironment.getApplication();
    }

    // The cast is unchecked, so an id that names no GridView throws ClassCastException, and a
    // missing view gives null.
    private static GridView grid(MainActivity activity, int id) {
        return (GridView) activity.findViewById(id);
    }

    /** Names of the cells shown: folders and tiles by "fn", folder members by "sn". */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Map item = (Map) grid.getAdapter().getItem(i);
            // Desktop items are keyed "fn" and folder items "sn". String.valueOf turns a missing
            // key into "null", which is how the "+" tile shows up in these lists.
            names.add(String.valueOf(item.get(grid.getId() == R.id.main_grid ? "fn" : "sn")));
        }
        return names;
    }

    private static View cell(GridView grid, int position) {
        // GridView only holds children for visible rows, so the position is scrolled into view and
        // laid out first. The child index is then offset by the first visible position: position
        // 14 with first visible 8 gives child 6.
        grid.setSelection(position);
        MainScreen.pass(100);
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static void tap(GridView grid, int position) {
        // The id passed equals the position. The pause lets the dialog, the folder animation or
        // the activity start that the click sets off take place.
        grid.performItemClick(cell(grid, position), position, position);
        MainScreen.pass(500);
    }

    private static void tap(GridView grid, String name) {
        int position = names(grid).indexOf(name);
        // indexOf gives -1 for an absent name, and the message shows the names that were actually
        // there.
        assertTrue(name + " in " + names(grid), position >= 0);
        tap(grid, position);
    }

    /** Taps the desktop's "+" tile (the menu dialog). */
    private static AlertDialog tapAddTile(MainActivity activity) {
        GridView grid = grid(activity, R.id.main_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The "+" tile is the item whose clickAction is the Integer 1. Calling equals on the
            // constant means an item without the key is skipped, not a NullPointerException.
            if (Integer.valueOf(1).equals(((Map) grid.getAdapter().getItem(i)).get("clickAction"))) {
                tap(grid, i);
                // The tap is expected to show the menu dialog, so the latest dialog is that menu.
                return (AlertDialog) ShadowAlertDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no + tile");
    }

    private static void touch(MainActivity activity, int action, long down, float x, float y) {
        // Every event of one gesture shares the same down time and carries the current time as
        // event time, so the activity sees a single continuous gesture.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Long-presses the cell at position of the grid and drags it, in window coordinates, to (x, y), where the finger lifts. */
    private static void drag(MainActivity activity, GridView grid, int position, float x, float y) {
        // The drag starts from the centre of the cell's drag container, measured in window
        // coordinates because events are dispatched to the activity's window.
        View cell = cell(grid, position).findViewById(R.id.drag_item_container);
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        float fromX = at[0] + cell.getWidth() / 2f;
        float fromY = at[1] + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, down, fromX, fromY);
        // Holding 800 ms before moving is longer than the platform's default long-press timeout of
        // 500 ms, so the press becomes a drag.
        MainScreen.pass(800);
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps from the start to the target. From (100, 300) to (10, 20), step 5 is
            // at (55, 160).
            touch(activity, MotionEvent.ACTION_MOVE, down, fromX + (x - fromX) * i / 10, fromY + (y - fromY) * i / 10);
            MainScreen.pass(50);
        }
        // The finger rests over the target before the drop, and then a last move and the lift
        // happen at the same point.
        MainScreen.pass(500);
        touch(activity, MotionEvent.ACTION_MOVE, down, x, y);
        touch(activity, MotionEvent.ACTION_UP, down, x, y);
        MainScreen.pass(500);
    }

    /** A finger moved by dy (window pixels) over the middle of the grid. */
    private static void swipe(MainActivity activity, GridView grid, int dy) {
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        float x = at[0] + grid.getWidth() / 2f;
        // The start point is dy/2 from the centre, so the gesture is centred on the grid. With dy
        // = -300 it starts 150 px below the centre and ends 150 px above it.
        float y = at[1] + grid.getHeight() / 2f - dy / 2f;
        long down = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, down, x, y);
        for (int i = 1; i <= 10; i++) {
            // The 20 ms pauses spread the ten moves over about 200 ms, which gives the grid a
            // finite velocity to scroll with.
            MainScreen.pass(20);
            touch(activity, MotionEvent.ACTION_MOVE, down, x, y + dy * i / 10f);
        }
        touch(activity, MotionEvent.ACTION_UP, down, x, y + dy);
        MainScreen.pass(1000);
    }

    /** Drags the cell named from onto the cell named to. */
    private static void dragOnto(MainActivity activity, GridView grid, String from, String to) {
        int[] at = new int[2];
        // Calling cell scrolls the target into view before it is measured. The drop point is 40 px
        // inside the top-left corner of the target's container, not its centre. Passing "null" as
        // the target name aims at the "+" tile.
        cell(grid, names(grid).indexOf(to)).findViewById(R.id.drag_item_container).getLocationInWindow(at);
        drag(activity, grid, names(grid).indexOf(from), at[0] + 40, at[1] + 40);
    }

    /** Drags the app named in the open folder onto entry i of the n entries of the menu bar. */
    private static void dropOnMenu(MainActivity activity, String name, int i, int n) {
        GridView folder = grid(activity, R.id.folder_grid);
        int[] at = new int[2];
        folder.getLocationInWindow(at);
        int width = activity.getWindow().getDecorView().getWidth();
        // The bar is taken to span the decor width in n equal entries, and x is the centre of
        // entry i. With width 1080 and n = 3, entry 1 is at 540 past the folder's left edge. y =
        // 20 is near the top of the window.
        drag(activity, folder, names(folder).indexOf(name), at[0] + width * (2 * i + 1) / (2 * n), 20);
    }

    private static Map<String, String> last(String path) {
        List<Map<String, String>> all = Stub.received(path);
        // Throws IndexOutOfBoundsException when no request for the path has been received.
        return all.get(all.size() - 1);
    }

    private Map<String, String> row(String pkg) {
        // Looks up the app by package in the "ssch" column; only the first matching row is read.
        try (Cursor c = app.getContentResolver().query(AppListUri.uri, new String[] {"fid", "install", "launch_time"},
                "ssch=?", new String[] {pkg}, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            // Map.of rejects null values, so every one of the three columns must be set in the
            // row.
            return Map.of("fid", c.getString(0), "install", c.getString(1), "launch_time", c.getString(2));
        }
    }

    @Test
    public void syncShowsFoldersOfTheServerAndFollowsInstalls() throws Exception {
        // Installed before the first run, so its package is among the installed packages that the
        // navigation request sends.
        MainScreen.install("com.example.calculator", "计算器");
        MainActivity activity = MainScreen.firstRun();
        assertTrue(last("/index/navigation").get("packages").contains("com.example.calculator"));
        GridView main = grid(activity, R.id.main_grid);
        assertTrue(names(main).containsAll(List.of("常用工具", "影音娱乐", "生活服务", "游戏", "最近使用")));

        tap(main, "常用工具");
        GridView folder = grid(activity, R.id.folder_grid);
        assertTrue(folder.isShown());
        // Inside a folder, installed apps come before the recommended ones.
        assertEquals("the installed app first, then recommendations", "计算器", names(folder).get(0));
        assertTrue(names(folder).contains("手电筒"));
        MainScreen.install("com.example.chess", "象棋");
        // the system's broadcast to the manifest receiver (Robolectric leaves data schemes out of manifest filters)
        new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chess")));
        // idleUntil reports whether the condition came true within 10 s. row must find the app, or
        // the lambda throws NullPointerException.
        assertTrue(Stub.idleUntil(() -> "1".equals(row("com.example.chess").get("install")), 10000));
        // The install also stores a fid for the app and leads to a classify request.
        assertEquals("14", row("com.example.chess").get("fid"));
        assertFalse(Stub.received("/index/classify").isEmpty());
    }

    @Test
    public void tapInstalledAppLaunchesItAndItShowsInRecent() throws Exception {
        MainScreen.install("com.example.calculator", "计算器");
        MainActivity activity = MainScreen.firstRun();
        GridView main = grid(activity, R.id.main_grid);
        tap(main, "常用工具");
        tap(grid(activity, R.id.folder_grid), "计算器");

        // getNextStartedActivity takes the intent off the queue, so a later call sees only newer
        // starts.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.calculator", started.getComponent().getPackageName());
        // launch_time stays "-1" until the launch is recorded. The wait's result is not asserted,
        // but the recent folder checked below depends on it.
        Stub.idleUntil(() -> !"-1".equals(row("com.example.calculator").get("launch_time")), 5000);

        // Back closes the open folder, which the isShown check confirms.
        activity.onBackPressed();
        MainScreen.pass(1000);
        assertFalse(grid(activity, R.id.folder_grid).isShown());
        tap(main, "最近使用");
        // The recent folder holds only the app launched above, and tapping it there launches the
        // same package again.
        assertEquals(List.of("计算器"), names(grid(activity, R.id.folder_grid)));
        tap(grid(activity, R.id.folder_grid), "计算器");
        assertEquals("com.example.calculator", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void tapUninstalledAppOffersTheDownload() {
        // Nothing is installed, so 象棋 in 游戏 is a recommendation, and tapping it shows the download
        // dialog.
        MainActivity activity = MainScreen.firstRun();
        tap(grid(activity, R.id.main_grid), "游戏");
        tap(grid(activity, R.id.folder_grid), "象棋");

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("象棋", ((TextView) dialog.findViewById(R.id.soft_name)).getText().toString());
        // Cleared so that the next started service can only be the one started by the dialog's
        // positive button.
        shadowOf(app).clearStartedServices();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.pass(100);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // The download service receives the app as a HashMap extra named "soft_info".
        assertEquals("1020", ((HashMap) service.getSerializableExtra("soft_info")).get("sid"));
    }

    @Test
    public void newFolderRenameReorderMergeAndDisbandSurviveARestart() throws Exception {
        MainScreen.install("com.example.notes", "便签");
        MainActivity activity = MainScreen.firstRun();
        GridView main = grid(activity, R.id.main_grid);
        // 便签, a tile of its own, dropped onto the folder 游戏 joins it
        dragOnto(activity, main, "便签", "游戏");
        // After the merge, the app's tile has left the desktop.
        assertFalse(names(main).contains("便签"));
        // the next drag, dropped on the "+" tile with no folder pressed on its way, merges nothing
        dragOnto(activity, main, "最近使用", "null");
        assertTrue(names(main).containsAll(List.of("最近使用", "null")));

        // The "+" menu's create-folder entry opens a name dialog, and the folder shows up once the
        // name is confirmed.
        tapAddTile(activity).findViewById(R.id.create_new_folder).performClick();
        AlertDialog nameDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.edit_text)).setText("我的收藏");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Stub.idleUntil(() -> names(main).contains("我的收藏"), 5000);
        tap(main, "我的收藏");
        ((EditText) activity.findViewById(R.id.folder_name_edit)).setText("收藏夹");
        activity.onBackPressed();
        MainScreen.pass(1000);
        Stub.idleUntil(() -> names(main).contains("收藏夹"), 5000);

        // 常用工具 dragged onto the second row moves behind 最近使用
        dragOnto(activity, main, "常用工具", "最近使用");
        // 常用工具 was first, so its move leaves 影音娱乐 at position 0.
        assertEquals("影音娱乐", names(main).get(0));
        assertEquals(names(main).indexOf("最近使用") + 1, names(main).indexOf("常用工具"));

        // 影音娱乐 dropped on the menu's first entry: disband
        drag(activity, main, 0, 10, 20);
        Stub.idleUntil(() -> !names(main).contains("影音娱乐"), 5000);

        // A second activity is started from the launch intent, so the layout checked below is read
        // back from storage and not from the first activity's views.
        MainActivity again = MainScreen.launch(MainScreen.launchIntent());
        GridView restarted = grid(again, R.id.main_grid);
        Stub.idleUntil(() -> names(restarted).contains("收藏夹"), 5000);
        List<String> after = names(restarted);
        // 影音娱乐 was disbanded and 常用工具 moved, so 生活服务 now comes first.
        assertEquals("生活服务", after.get(0));
        assertTrue(after.contains("收藏夹"));
        assertEquals(after.indexOf("最近使用") + 1, after.indexOf("常用工具"));
        assertFalse(after.contains("便签"));
        // The app merged into 游戏 keeps its stored fid and does not come back as a tile after the
        // restart.
        assertEquals("14", row("com.example.notes").get("fid"));
    }

    @Test
    public void dragMenuOnFolderAppsAndDragOutOfTheFolder() throws Exception {
        MainScreen.install("com.example.calculator", "计算器");
        MainActivity activity = MainScreen.firstRun();
        GridView main = grid(activity, R.id.main_grid);
        GridView folder = grid(activity, R.id.folder_grid);
        tap(main, "游戏");
        // 象棋, recommended: 不再推荐 | 查看详情 | 评论
        dropOnMenu(activity, "象棋", 1, 3);
        assertEquals(AppDetailFragment.class.getName(), shadowOf(activity).getNextStartedActivity().getStringExtra("fragment_class"));
        dropOnMenu(activity, "象棋", 2, 3);
        assertEquals(CommentListFragment.class.getName(), shadowOf(activity).getNextStartedActivity().getStringExtra("fragment_class"));
        // Entry 0 of 3 removes the recommendation from the folder, deletes its provider row and
        // sends an ignorerecommend request.
        dropOnMenu(activity, "象棋", 0, 3);
        assertFalse(names(folder).contains("象棋"));
        assertNull(row("com.example.chess"));
        assertTrue(Stub.idleUntil(() -> !Stub.received("/index/ignorerecommend").isEmpty(), 5000));
        activity.onBackPressed();
        MainScreen.pass(1000);

        // 计算器, installed with a newer version out: 查看详情 | 评论 | 更新 | 卸载
        assertTrue(Stub.idleUntil(() -> AppUpdateManager.getNotIgnoredUpdates().size() == 1, 10000));
        tap(main, "常用工具");
        // Entry 3 of 4 starts the system uninstall with an ACTION_DELETE intent for the package.
        dropOnMenu(activity, "计算器", 3, 4);
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.calculator", uninstall.getDataString());
        shadowOf(app).clearStartedServices();
        // Entry 2 of 4 starts the download service with the app's sid.
        dropOnMenu(activity, "计算器", 2, 4);
        assertEquals("1002", ((HashMap) shadowOf(app).getNextStartedService().getSerializableExtra("soft_info")).get("sid"));

        // dragged below the folder's grid, it leaves the folder as a tile of its own
        int[] at = new int[2];
        folder.getLocationInWindow(at);
        // The drop point is 40 px below the folder grid's bottom edge, so it lands outside the
        // grid.
        drag(activity, folder, names(folder).indexOf("计算器"), at[0] + 40, at[1] + folder.getHeight() + 40);
        assertTrue(Stub.idleUntil(() -> names(main).contains("计算器"), 5000));
        // Dragging the app out also closes the folder.
        assertFalse(folder.isShown());
    }

    @Test
    public void addAppPagesThroughRecommendations() {
        MainActivity activity = MainScreen.firstRun();
        // Counted first, so the later wait can tell when the second page's request has arrived on
        // top of the first.
        int before = Stub.received("/index/recommendmore").size();
        tapAddTile(activity).findViewById(R.id.add_app).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendMoreFragment.class.getName(), next.getStringExtra("fragment_class"));
        // The screen is built from the captured intent, as the system would start it.
        BaseFragmentActivity screen = Robolectric.buildActivity(BaseFragmentActivity.class, next).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.recommend_list);
        Stub.idleUntil(() -> list.getAdapter().getCount() > 1, 10000);
        Map<String, String> first = last("/index/recommendmore");
        assertEquals("10", first.get("fid"));
        Map lastRow = (Map) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        // Takes the last cell of the last row, assuming the row map's keys are item0 to itemN-1; a
        // row of 3 cells gives "item2".
        Object lastShown = ((Map) lastRow.get("item" + (lastRow.size() - 1))).get("sid");

        // Selecting the last row scrolls the list to its end, which asks for the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        Stub.idleUntil(() -> Stub.received("/index/recommendmore").size() > before + 1, 10000);
        Map<String, String> second = last("/index/recommendmore");
        // The second request asks for the next page and carries the sid of the last app shown.
        assertEquals("1", second.get("lastpage"));
        assertEquals("the next page follows the last app shown", lastShown, second.get("lastsid"));
    }

    @Test
    public void folderShortcutOpensTheFolderWindow() throws Exception {
        MainScreen.install("com.example.chess", "象棋");
        MainActivity activity = MainScreen.firstRun();
        GridView main = grid(activity, R.id.main_grid);
        // 游戏 is held near the top-right corner, over the menu's last entry, which sends the
        // launcher's INSTALL_SHORTCUT broadcast.
        drag(activity, main, names(main).indexOf("游戏"), main.getWidth() - 10, 20);

        Intent shortcut = null;
        // Only the last shortcut broadcast sent is kept.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                shortcut = sent;
            }
        }
        assertNotNull(shortcut);
        assertEquals("游戏", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The shortcut's intent opens DesktopFolderActivity on the folder, showing its name and
        // its apps with the installed 象棋 first.
        Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        DesktopFolderActivity window = Robolectric.buildActivity(DesktopFolderActivity.class, open).setup().get();
        GridView grid = ((com.netease.navigation.base.view.GridViewWithLoadInfo) window.findViewById(R.id.app_list)).getGridView();
        Stub.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1, 5000);
        assertEquals("游戏", ((TextView) window.findViewById(R.id.grid_name)).getText().toString());
        assertEquals("象棋", ((Map) grid.getAdapter().getItem(0)).get("sn"));
    }

    @Test
    public void dragIntoTheTopBandScrollsTheGridUp() throws Exception {
        // Twelve extra apps make the desktop taller than the screen, so it can scroll.
        for (int i = 0; i < 12; i++) {
            MainScreen.install("com.example.tool" + i, "工具" + i);
        }
        MainActivity activity = MainScreen.firstRun();
        GridView main = grid(activity, R.id.main_grid);
        // Scrolling to the last cell leaves a first visible position above 0, which the drag below
        // must bring back to 0.
        cell(main, main.getAdapter().getCount() - 1);
        int first = main.getFirstVisiblePosition();
        assertTrue(first > 0);
        // 最近使用 (no drag menu over the grid's top) held at the top edge of the grid
        drag(activity, main, names(main).indexOf("最近使用"), 40, 20);
        assertEquals(0, main.getFirstVisiblePosition());
    }

    @Test
    public void searchBarHidesWhileTheGridScrollsAndOpensSearch() throws Exception {
        for (int i = 0; i < 12; i++) {
            MainScreen.install("com.example.tool" + i, "工具" + i);
        }
        // a finger's touch puts a phone's screen in touch mode, where the grid keeps no selection
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        MainActivity activity = MainScreen.firstRun();
        View bar = activity.findViewById(R.id.search_container);
        GridView main = grid(activity, R.id.main_grid);
        // Moving the finger up by a third of the grid's height scrolls it on and hides the search
        // bar; moving down by half the height brings the bar back.
        swipe(activity, main, -main.getHeight() / 3);
        assertEquals(View.GONE, bar.getVisibility());
        swipe(activity, main, main.getHeight() / 2);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Tapping the bar opens the search screen through SearchMainFragment.
        bar.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchMainFragment.class.getName(), next.getStringExtra("fragment_class"));
    }
}
