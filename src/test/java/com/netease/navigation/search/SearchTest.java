/*
 * Exercises the search screen, a BaseFragmentActivity hosting SearchMainFragment, started both
 * from the desktop bar's intent and directly. Helpers find the hot-word grid and the suggestion,
 * result and history lists by container id, and read what their adapters or visible rows show.
 * Requests to the search list endpoint, read through Stub.received, and the words stored under
 * SearchWordsListUri show what the screen sent and saved. Typing uses setText, the IME key uses
 * onEditorAction, and taps use performClick or a dispatched touch; each is followed by
 * MainScreen.pass, and Stub.idleUntil waits for answers that arrive later.
 */
package com.netease.navigation.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.navigation.MainScreen;
import com.netease.navigation.R;
import com.netease.navigation.RealTabHost;
import com.netease.navigation.Stub;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.fragment.ListViewFragment;
import com.netease.navigation.base.provider.SearchWordsListUri;
import com.netease.navigation.base.view.GridViewWithLoadInfo;
import com.netease.navigation.base.view.ListViewWithLoadInfo;
import com.netease.navigation.module.detail.AppDetailFragment;
import com.netease.navigation.module.main.MainActivity;
import com.netease.navigation.module.search.SearchMainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Search: hot words, suggestions, results (installed first, paged), history, cancel and the empty keyword. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class SearchTest {

    @Before
    public void setUp() {
        // Started first in every test; the request checks below read what it received.
        Stub.start();
    }

    /** The search screen as the desktop's search bar starts it. */
    private static BaseFragmentActivity start(Intent intent) {
        // setup takes the activity to resumed. The hot words are awaited so each test starts from
        // a filled screen, but the wait's result is ignored, so start returns even if they never
        // load.
        BaseFragmentActivity a = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        Stub.idleUntil(() -> hotWords(a).size() > 0, 10000);
        return a;
    }

    private static BaseFragmentActivity open() {
        // A null argument means the fragment is started without a bundle.
        return start(BaseFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                SearchMainFragment.class.getName(), null));
    }

    private static GridView hotGrid(BaseFragmentActivity a) {
        // The lookup starts at the pager because the suggestion, result and history fragments each
        // hold their own app_list view.
        return ((GridViewWithLoadInfo) a.findViewById(R.id.view_pager).findViewById(R.id.app_list)).getGridView();
    }

    private static List<String> hotWords(BaseFragmentActivity a) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < hotGrid(a).getAdapter().getCount(); i++) {
            // Hot-word adapter items are plain strings.
            words.add((String) hotGrid(a).getAdapter().getItem(i));
        }
        return words;
    }

    /** The list of the fragment in containerId (suggestions, results) or of the history tab. */
    private static ListView list(BaseFragmentActivity a, int containerId) {
        View container = a.findViewById(containerId);
        // The fragment's view is attached after a delay. If it never appears, the next line throws
        // NullPointerException.
        Stub.idleUntil(() -> container.findViewById(R.id.app_list) != null, 5000);
        return ((ListViewWithLoadInfo) container.findViewById(R.id.app_list)).getListView();
    }

    private static ListView historyList(BaseFragmentActivity a) {
        ViewGroup pager = (ViewGroup) a.findViewById(R.id.view_pager);
        // The history page is the pager child whose app_list is a list view; the hot-word page
        // holds a grid view.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View l = pager.getChildAt(i).findViewById(R.id.app_list);
            if (l instanceof ListViewWithLoadInfo) {
                return ((ListViewWithLoadInfo) l).getListView();
            }
        }
        throw new AssertionError("no history page");
    }

    /** The "sn" of every row shown (suggestions, history). */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives an empty list, and rows whose item is not a Map are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Map) {
                names.add((String) ((Map) adapter.getItem(i)).get("sn"));
            }
        }
        return names;
    }

    /** The result cells shown, row by row; an installed app is marked "+". */
    private static List<String> results(BaseFragmentActivity a) {
        ListView list = list(a, R.id.result_grid_fragment);
        List<String> cells = new ArrayList<>();
        // A hidden result list counts as no results, so awaitResults can wait for it to show.
        if (!list.isShown()) {
            return cells;
        }
        // Only attached children, that is the rows on screen, are read. Each row has up to four
        // cells, and hidden cells are left out, so a row showing an installed app and one other
        // reads "视频播放器+", "手电筒".
        for (int r = 0; r < list.getChildCount(); r++) {
            for (int id : new int[] {R.id.item0, R.id.item1, R.id.item2, R.id.item3}) {
                View cell = list.getChildAt(r).findViewById(id);
                if (cell != null && cell.getVisibility() == View.VISIBLE) {
                    String name = ((TextView) cell.findViewById(R.id.item_text)).getText().toString();
                    cells.add(name + (cell.findViewById(R.id.installed_tag_image).isShown() ? "+" : ""));
                }
            }
        }
        return cells;
    }

    /** ListViewFragment's paging flag of the results page. */
    private static boolean hasMore(BaseFragmentActivity a) {
        try {
            // The results fragment is nested: the activity's content fragment holds it in its
            // child fragment manager.
            Fragment main = a.getSupportFragmentManager().findFragmentById(android.R.id.content);
            Fragment results = main.getChildFragmentManager().findFragmentById(R.id.result_grid_fragment);
            // hasMore is a private field, so it is read by reflection; a rename there shows up
            // here as an IllegalStateException.
            Field field = ListViewFragment.class.getDeclaredField("hasMore");
            field.setAccessible(true);
            return field.getBoolean(results);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> awaitResults(BaseFragmentActivity a, List<String> expected) {
        // Returns whatever is shown even when the wait timed out, so a failing assertEquals prints
        // the actual cells.
        Stub.idleUntil(() -> expected.equals(results(a)), 10000);
        return results(a);
    }

    private static View cell(BaseFragmentActivity a, int row, int id) {
        // Child 0 is skipped, so row 0 means the list's second child.
        return list(a, R.id.result_grid_fragment).getChildAt(row + 1).findViewById(id);
    }

    /** A finger tap on the screen at the middle of view: it reaches view only when nothing covers it. */
    private static void tap(BaseFragmentActivity a, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down and up are 50 ms apart, well short of a long press. They go through the activity's
        // dispatch, so the view that is drawn on top receives them.
        a.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        MainScreen.pass(500);
    }

    private static EditText box(BaseFragmentActivity a) {
        return (EditText) a.findViewById(R.id.edit_text_search);
    }

    private static void type(BaseFragmentActivity a, String text) {
        // setText fires the box's text watchers, which is what loads suggestions.
        box(a).setText(text);
        MainScreen.pass(100);
    }

    /** The IME's search key. */
    private static void imeSearch(BaseFragmentActivity a) {
        // Calls the box's editor-action handling with the search action, as the keyboard's search
        // key would.
        box(a).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MainScreen.pass(100);
    }

    private static List<String> storedWords() {
        List<String> words = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(SearchWordsListUri.uri,
                new String[] {"words"}, null, null, "orders DESC")) {
            while (c.moveToNext()) {
                words.add(c.getString(0));
            }
        }
        return words;
    }

    private static List<Map<String, String>> listRequests(String query) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : Stub.received("/api/android2/search/list")) {
            // The query is sent URL-encoded, so it is decoded as UTF-8 before it is compared with
            // Chinese keywords. A request without a query makes decode throw NullPointerException.
            if (query.equals(URLDecoder.decode(r.get("query"), StandardCharsets.UTF_8))) {
                found.add(r);
            }
        }
        return found;
    }

    @Test
    public void fromDesktopBarHotWordsSuggestionsAndResultsWithInstalledFirst() throws Exception {
        // The installed video player should be sent in the request's packages and listed first,
        // marked "+".
        MainScreen.install("com.example.video", "视频播放器");
        MainActivity desktop = MainScreen.firstRun();
        // The bar's click starts the search screen, whose intent is then used to build it.
        desktop.findViewById(R.id.search_container).performClick();
        BaseFragmentActivity a = start(shadowOf(desktop).getNextStartedActivity());

        assertEquals(List.of("天气", "音乐", "地图", "相机", "象棋", "计算器", "闹钟", "日历", "视频", "记账", "快递", "数独"),
                hotWords(a));
        // Hot words are laid out three to a row.
        assertEquals(3, hotGrid(a).getNumColumns());

        // pinyin initial "s": suggestions from the catalogue
        type(a, "s");
        ListView suggestions = list(a, R.id.suggest_list_fragment);
        // Suggestions arrive after a request, so the test waits for all five.
        Stub.idleUntil(() -> names(suggestions).size() == 5, 10000);
        assertTrue(suggestions.isShown());
        assertEquals(List.of("手电筒", "视频播放器", "收音机", "扫雷", "数独"), names(suggestions));

        a.findViewById(R.id.btn_search).performClick();
        assertEquals(List.of("视频播放器+", "手电筒", "收音机", "扫雷", "数独"),
                awaitResults(a, List.of("视频播放器+", "手电筒", "收音机", "扫雷", "数独")));
        // The first request for "s" asks for page 1 of 28 apps and carries the installed packages.
        Map<String, String> sent = listRequests("s").get(0);
        assertEquals("1", sent.get("page"));
        assertEquals("28", sent.get("pageSize"));
        assertEquals("com.example.video", sent.get("packages"));
        assertFalse("parameters only inside data", sent.get("_query").contains("query="));

        // Row 0's first cell is the installed app, so a tap launches it. The second cell is not
        // installed, so a tap opens its detail screen with the softid argument.
        tap(a, cell(a, 0, R.id.item0));
        assertEquals("com.example.video", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        tap(a, cell(a, 0, R.id.item1));
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(AppDetailFragment.class.getName(), detail.getStringExtra("fragment_class"));
        assertEquals("1001", detail.getBundleExtra("fragment_argument").getString("softid"));
    }

    @Test
    public void historyKeepsEverySearchNewestFirstAndDeletesAndClears() {
        BaseFragmentActivity a = open();
        GridView hot = hotGrid(a);
        // A hot word tapped fills the box and runs the search at once.
        hot.performItemClick(hot.getChildAt(3), 3, 3); // 相机
        assertEquals(List.of("相机"), awaitResults(a, List.of("相机")));
        assertEquals("相机", box(a).getText().toString());
        type(a, "象棋");
        imeSearch(a);
        assertEquals(List.of("象棋"), awaitResults(a, List.of("象棋")));
        // Both searches end up in the stored history.
        Stub.idleUntil(() -> storedWords().size() == 2, 5000);

        // cancel: the box empties, the tabs show again and the history is reloaded
        a.findViewById(R.id.btn_cancel_search).performClick();
        MainScreen.pass(100);
        // Cancelling also drops the results fragment's views, so its container has no children.
        assertEquals("", box(a).getText().toString());
        assertTrue(a.findViewById(R.id.search_main_view).isShown());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.result_grid_fragment)).getChildCount());
        // The indicator's first child holds the tab views, and the second tab is the history.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tab_indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        ListView history = historyList(a);
        Stub.idleUntil(() -> names(history).size() == 2, 5000);
        // Newest first: 象棋 was searched after 相机.
        assertEquals(List.of("象棋", "相机"), names(history));

        // an entry tapped searches it again and moves to the top
        history.performItemClick(history.getChildAt(1), 1, 1);
        assertEquals(List.of("相机"), awaitResults(a, List.of("相机")));
        // Searching 相机 again moves it to the top of the stored words rather than adding a second
        // entry.
        Stub.idleUntil(() -> storedWords().get(0).equals("相机"), 5000);
        assertEquals(List.of("相机", "象棋"), storedWords());
        a.findViewById(R.id.btn_cancel_search).performClick();
        // Cancelling reloads the history list in the new order.
        Stub.idleUntil(() -> names(history).equals(List.of("相机", "象棋")), 5000);
        assertEquals(List.of("相机", "象棋"), names(history));

        // The delete icon takes the row off the list at once, and the stored word is removed
        // afterwards.
        history.getChildAt(1).findViewById(R.id.list_item_delete_img).performClick();
        assertEquals(List.of("相机"), names(history));
        Stub.idleUntil(() -> storedWords().size() == 1, 5000);
        assertEquals(List.of("相机"), storedWords());

        // Clearing all empties the store, and then the clear-all label switches to the no-history
        // text.
        a.findViewById(R.id.search_clear_all_panel).performClick();
        Stub.idleUntil(() -> storedWords().isEmpty(), 5000);
        MainScreen.pass(100);
        assertEquals(List.of(), names(history));
        assertEquals(a.getString(R.string.search_no_history),
                ((TextView) a.findViewById(R.id.search_clear_all)).getText().toString());
    }

    @Test
    public void emptyKeywordIsRefusedAndNoMatchSaysSo() {
        BaseFragmentActivity a = open();
        // Counted first, so the test can show that an empty keyword sends no request.
        int sent = Stub.received("/api/android2/search/list").size();
        a.findViewById(R.id.btn_search).performClick();
        assertEquals(a.getString(R.string.search_text_toast), ShadowToast.getTextOfLatestToast());
        MainScreen.pass(500);
        assertEquals(sent, Stub.received("/api/android2/search/list").size());

        type(a, "qqqq");
        imeSearch(a);
        // Called only to wait until the results fragment has its view, so the failure text can be
        // looked up.
        list(a, R.id.result_grid_fragment);
        View failed = a.findViewById(R.id.result_grid_fragment).findViewById(R.id.load_failed_text);
        // The wait needs both the request for "qqqq" and the shown failure text, so an earlier
        // failure state is not mistaken for this search's.
        Stub.idleUntil(() -> !listRequests("qqqq").isEmpty() && failed.isShown(), 10000);
        assertEquals(a.getString(R.string.search_data_failed), ((TextView) failed).getText().toString());
    }

    @Test
    public void laterSearchOnTheSameScreenEnablesItsCellsAndPagesOn() {
        BaseFragmentActivity a = open();
        type(a, "日历");
        imeSearch(a);
        assertEquals(List.of("日历"), awaitResults(a, List.of("日历")));
        // the short page is followed by a request for more, which ends the paging once its answer is in
        Stub.idleUntil(() -> listRequests("日历").size() == 2 && !hasMore(a), 5000);

        // 30 games share the word: a full first page of 28, the other 2 when the list is scrolled to its end
        type(a, "消除");
        imeSearch(a);
        // Waits until row 0's fourth cell shows 方块消除, so the row has been filled by the new
        // search.
        Stub.idleUntil(() -> results(a).size() >= 4 && results(a).get(3).equals("方块消除"), 10000);
        tap(a, cell(a, 0, R.id.item1));
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("a cell left empty by the earlier search can be tapped",
                "1026", detail.getBundleExtra("fragment_argument").getString("softid"));

        ListView list = list(a, R.id.result_grid_fragment);
        // Scrolling to the last row asks for page 2 of "消除".
        list.setSelection(list.getCount() - 1);
        Stub.idleUntil(() -> results(a).contains("灯笼消除"), 10000);
        List<String> shown = results(a);
        assertEquals(List.of("字母消除", "图形消除", "灯笼消除"), shown.subList(shown.size() - 3, shown.size()));
        // 30 apps at four per row fill 7.5 rows, so the wrapped adapter, which leaves out the
        // header and footer wrapper, holds 8 rows.
        assertEquals(8, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertEquals("2", listRequests("消除").get(1).get("page"));
    }

    @Test
    public void resultsComeBackWhenTheScreenIsRecreated() {
        // The controller is kept so the same screen can be recreated later.
        ActivityController<BaseFragmentActivity> screen = Robolectric.buildActivity(BaseFragmentActivity.class,
                BaseFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), SearchMainFragment.class.getName(), null)).setup();
        type(screen.get(), "日历");
        imeSearch(screen.get());
        assertEquals(List.of("日历"), awaitResults(screen.get(), List.of("日历")));
        // the phone turns: the system saves the screen and builds it again from the saved state
        screen.recreate();
        // screen.get() returns the new activity after recreate, so the views are looked up again
        // on it.
        assertEquals(List.of("日历"), awaitResults(screen.get(), List.of("日历")));
    }

    @Test
    public void tappedSuggestionSearchesAndTypingAfterResultsSuggestsOnTop() {
        BaseFragmentActivity a = open();
        type(a, "数");
        // The suggestion list is found once and reused, since it keeps showing suggestions as the
        // typed text changes.
        ListView suggestions = list(a, R.id.suggest_list_fragment);
        Stub.idleUntil(() -> names(suggestions).equals(List.of("数独")), 10000);
        // A tapped suggestion runs the search for that word.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        assertEquals(List.of("数独"), awaitResults(a, List.of("数独")));

        type(a, "扫");
        Stub.idleUntil(() -> names(suggestions).equals(List.of("扫雷")), 10000);
        // A dispatched touch rather than performClick, so the test only passes if the suggestions
        // are drawn on top of the earlier results.
        tap(a, suggestions.getChildAt(0));
        assertEquals(List.of("扫雷"), awaitResults(a, List.of("扫雷")));
    }
}
