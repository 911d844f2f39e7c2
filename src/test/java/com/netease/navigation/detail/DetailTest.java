/*
 * Robolectric tests drive the app detail page end to end. Each test opens BaseFragmentActivity
 * hosting a fragment, clicks views, and waits with Stub.idleUntil for an adapter, button or toast
 * to change. It then checks the screen and the request parameters recorded by Stub.received. Pages
 * started with startActivity are built from the started intent by follow, and activity results are
 * passed back by hand with receiveResult. Tests whose upvote, comment or share requests need the
 * session cookie call logIn before openDetail.
 */
package com.netease.navigation.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.navigation.MainScreen;
import com.netease.navigation.R;
import com.netease.navigation.RealTabHost;
import com.netease.navigation.Stub;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.receiver.AppInstallReceiver;
import com.netease.navigation.module.account.LoginFragment;
import com.netease.navigation.module.detail.AppDetailFragment;
import com.netease.navigation.module.detail.CommentListFragment;
import com.netease.navigation.module.detail.FinalAppImageBrowserFragment;
import com.netease.navigation.module.download.DownloadService;
import com.netease.navigation.module.main.MainActivity;
import com.netease.navigation.module.setting.ShareAccountDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The app detail page: info, screenshots, comments, upvotes, writing a comment, sharing, the download button. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * Application context used for resource strings, intents and ShareAccountDao checks.
     */
    private Context app;

    @Before
    public void setUp() {
        Stub.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    @Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
    public void detailFromTheDesktopShowsTheAppItsRatingAndHotComments() {
        MainActivity main = MainScreen.firstRun();
        GridView desktop = (GridView) main.findViewById(R.id.main_grid);
        // tapCell finds a cell by the named field and label: first the folder on the desktop under
        // "fn", then the app inside the folder under "sn", which opens a dialog.
        MainScreen.tapCell(desktop, "fn", "常用工具");
        MainScreen.tapCell((GridView) main.findViewById(R.id.folder_grid), "sn", "手电筒");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        View content = dialog.findViewById(R.id.soft_name);
        // The click handler sits on an ancestor of the name view, so the loop climbs parents until
        // one has a listener. If no view up the chain had one, the loop would end in an exception
        // rather than a failed assert.
        while (!content.hasOnClickListeners()) {
            content = (View) content.getParent();
        }
        content.performClick();
        BaseFragmentActivity page = follow(main);
        AppDetailFragment detail = fragment(page);
        // More than one row means comments have arrived in addition to the title row.
        assertTrue(Stub.idleUntil(() -> detail.adapter.getCount() > 1, 20000));

        View root = page.findViewById(android.R.id.content);
        assertEquals("手电筒", text(root, R.id.base_action_bar_title));
        assertEquals("手电筒：简单好用的常用工具应用。", text(root, R.id.final_page_detail_desc));
        assertEquals(4.5f, ((RatingBar) root.findViewById(R.id.final_page_ratingbar)).getRating(), 0.01);
        assertEquals("(23)", text(root, R.id.final_page_grade_num));
        // the title row with the total, then the 3 newest comments, then the link to all of them
        assertEquals(4, detail.adapter.getCount());
        // Row 0 is a map holding the title under FinalPage_List_Title_Key, formatted with the
        // total of 25, although only 3 comments are listed.
        assertEquals(String.format(app.getString(R.string.final_page_all_comments_with_count), "25"),
                ((Map) detail.adapter.getItem(0)).get("FinalPage_List_Title_Key"));
        // Row 1 is the newest comment, cid 100125.
        assertEquals("100125", ((Map) detail.adapter.getItem(1)).get("cid"));
        assertEquals("手电筒：有点耗电，其他都还行。", ((Map) detail.adapter.getItem(1)).get("ccont"));
        assertEquals(app.getString(R.string.final_page_all_comments), text(root, R.id.list_all_comment_text));
        // the info panel opens on a tap on the header
        root.findViewById(R.id.final_page_detail_layout).performClick();
        // The popup is taken from the application shadow as the most recent popup window, not from
        // the page.
        PopupWindow info = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(info.isShowing());
        assertEquals(app.getString(R.string.final_page_detail_author) + "示例工作室",
                text(info.getContentView(), R.id.final_page_detail_author));
    }

    @Test
    public void aTappedScreenshotOpensTheFullScreenBrowserAtThatPage() {
        BaseFragmentActivity page = openDetail("1001");
        ViewPager strip = (ViewPager) page.findViewById(R.id.final_viewpager);
        assertEquals(3, strip.getAdapter().getCount());
        // pass(500) lets the pager settle on page 1 before the tap. The browser is then expected
        // to open at that same position 1.
        strip.setCurrentItem(1);
        MainScreen.pass(500);
        strip.getChildAt(0).findViewById(R.id.image).performClick();

        Intent intent = shadowOf(page).getNextStartedActivity();
        Bundle args = intent.getBundleExtra("fragment_argument");
        // The intent names the fragment class and carries its arguments in a bundle under
        // fragment_argument. The image list holds all 3 URLs, and index 2 is the third.
        assertEquals(FinalAppImageBrowserFragment.class.getName(), intent.getStringExtra("fragment_class"));
        assertEquals(1, args.getInt("gallery_position"));
        assertEquals("http://img2.cache.acmesoft.example/shot/1001_2.jpg", args.getStringArrayList("imgsList").get(2));
        // Building an activity from the captured intent shows the browser really opens with 3
        // pages at index 1.
        BaseFragmentActivity browser = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        ViewPager full = (ViewPager) browser.findViewById(R.id.final_viewpager);
        assertEquals(3, full.getAdapter().getCount());
        assertEquals(1, full.getCurrentItem());

        // its view made again, as on a return from the back stack, a loaded picture leaves its loading frame
        Fragment shots = fragment(browser);
        // A detach and then an attach, each flushed with executePendingTransactions, destroys and
        // recreates the fragment's view while the fragment instance stays.
        browser.getSupportFragmentManager().beginTransaction().detach(shots).commit();
        browser.getSupportFragmentManager().executePendingTransactions();
        browser.getSupportFragmentManager().beginTransaction().attach(shots).commit();
        browser.getSupportFragmentManager().executePendingTransactions();
        // The pager is looked up again because the attach built a new view. The wait ends when its
        // first page hides loading_image.
        ViewPager again = (ViewPager) browser.findViewById(R.id.final_viewpager);
        assertTrue(Stub.idleUntil(() -> again.getChildCount() > 0
                && !again.getChildAt(0).findViewById(R.id.loading_image).isShown(), 20000));
    }

    @Test
    public void allCommentsPageOnAndAnUpvoteRaisesTheCount() {
        // Logging in first gives the later upvote requests the session cookie.
        logIn("tester@portal.example", "pass1234");
        BaseFragmentActivity page = openDetail("1001");
        page.findViewById(R.id.list_all_comment_text).performClick();
        BaseFragmentActivity all = follow(page);
        CommentListFragment list = fragment(all);
        // The first page of comments is 20 rows.
        assertTrue(Stub.idleUntil(() -> list.adapter.getCount() == 20, 20000));
        // scrolled to the last comment, the list asks for the next page after it
        list.innerListView.setSelection(list.innerListView.getCount() - 2);
        assertTrue(Stub.idleUntil(() -> list.adapter.getCount() == 25, 20000));
        // The first page runs from cid 100125 down to 100106 (20 rows). The paging request
        // therefore sends mincomid 100106, and the second page ends at 100101.
        Map<String, String> second = last("/getAdrCmt");
        assertEquals("100106", second.get("mincomid"));
        assertEquals("100101", ((Map) list.adapter.getItem(24)).get("cid"));

        // scrolled back to the top and pulled down, the list starts again from the first page, and can page again
        int asked = Stub.received("/getAdrCmt").size();
        list.innerListView.setSelection(0);
        // Two pulls in a row must give exactly one new request, as the asked + 1 check below
        // shows.
        pullDown(list.listView.getPullRefreshListView());
        pullDown(list.listView.getPullRefreshListView());
        assertTrue(Stub.idleUntil(() -> list.adapter.getCount() == 20, 20000));
        // The refresh request has no mincomid, so it asks for the first page again.
        assertEquals(null, last("/getAdrCmt").get("mincomid"));
        assertEquals(asked + 1, Stub.received("/getAdrCmt").size());
        // One footer is left, so paging can start again.
        assertEquals(1, list.innerListView.getFooterViewsCount());

        // the upvote goes out with the login cookie; the count rises and the row can't be voted again
        View up = row(list.innerListView, 0).findViewById(R.id.comments_list_item_up);
        assertEquals("7", text(up, R.id.comment_list_item_upnum));
        up.performClick();
        // The adapter's isComUped becomes the string "true" once the answer is applied. The view
        // is fetched again afterwards because the list rebinds its rows.
        assertTrue(Stub.idleUntil(() -> "true".equals(((Map) list.adapter.getItem(0)).get("isComUped")), 20000));
        assertEquals("100125", last("/commentup/adrup").get("cid"));
        assertTrue(last("/commentup/adrup").get("_cookie").startsWith("SESS="));
        up = row(list.innerListView, 0).findViewById(R.id.comments_list_item_up);
        // 7 becomes 8, and the view stops taking clicks.
        assertEquals("8", text(up, R.id.comment_list_item_upnum));
        assertFalse(up.isClickable());

        // with the server unreachable the vote fails, and the row gets its button back
        Stub.stop();
        try {
            row(list.innerListView, 1).findViewById(R.id.comments_list_item_up).performClick();
            assertTrue(Stub.idleUntil(() -> "顶失败".equals(ShadowToast.getTextOfLatestToast()), 20000));
        } finally {
            Stub.start();
        }
        up = row(list.innerListView, 1).findViewById(R.id.comments_list_item_up);
        // After the failure toast, row 1 shows its upvote button again and hides the bar.
        assertTrue(up.findViewById(R.id.comment_list_item_upbutton).isShown());
        assertFalse(up.findViewById(R.id.comment_list_item_upbar).isShown());
    }

    @Test
    public void aCommentWithARatingIsListedFirstAndMovesTheRating() {
        BaseFragmentActivity page = openDetail("1016");
        // App 1016 starts at 3.5 stars.
        assertEquals(3.5f, ((RatingBar) page.findViewById(R.id.final_page_ratingbar)).getRating(), 0.01);
        // not logged in: the login page comes first, and after it the comment page
        page.findViewById(R.id.write_comment_zone).performClick();
        BaseFragmentActivity login = follow(page);
        assertTrue(fragment(login) instanceof LoginFragment);
        submitLogin(login, "tester@portal.example", "pass1234");
        // receiveResult hands the login page's result back to the detail page, as the system
        // would. Only after that does the detail page start the comment page that follow picks up.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        BaseFragmentActivity write = follow(page);
        ((RatingBar) write.findViewById(R.id.final_page_comments_ratingbar)).setRating(5);
        ((EditText) write.findViewById(R.id.final_page_comments_edittext)).setText("记账很方便");
        // The send control is found by its tag, R.id.comment_page_send, not by its id.
        write.findViewById(android.R.id.content).findViewWithTag(R.id.comment_page_send).performClick();
        assertTrue(Stub.idleUntil(write::isFinishing, 20000));
        assertEquals(app.getString(R.string.comments_page_comment_success), ShadowToast.getTextOfLatestToast());
        // The post carries the softid as sid and score 5 for 5 stars. A comment goes out with
        // origin 1, while the share page below sends origin 5.
        Map<String, String> sent = last("/doAllOpr");
        assertEquals("1016", sent.get("sid"));
        assertEquals("5", sent.get("score"));
        assertEquals("1", sent.get("origin"));
        assertEquals("记账很方便", sent.get("ccont"));
        assertTrue(sent.get("_cookie").startsWith("SESS="));

        // back on the detail page the comments reload with the new one first
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        AppDetailFragment detail = fragment(page);
        assertTrue(Stub.idleUntil(() -> detail.adapter.getCount() > 1
                && "记账很方便".equals(((Map) detail.adapter.getItem(1)).get("ccont")), 20000));
        // un is "tester", the part of the login before the @.
        assertEquals("tester", ((Map) detail.adapter.getItem(1)).get("un"));
        // opened again, the app's rating counts the new score: (79 x 18 + 100) / 19 = 80, 4 stars of 19
        BaseFragmentActivity again = openDetail("1016");
        assertEquals(4.0f, ((RatingBar) again.findViewById(R.id.final_page_ratingbar)).getRating(), 0.01);
        assertEquals("(19)", text(again.findViewById(android.R.id.content), R.id.final_page_grade_num));
        // the comment page, opened again, is filled in with the posted stars and text
        again.findViewById(R.id.write_comment_zone).performClick();
        BaseFragmentActivity rewrite = follow(again);
        RatingBar stars = (RatingBar) rewrite.findViewById(R.id.final_page_comments_ratingbar);
        // The stars are filled in asynchronously, so the wait checks for 5 before the text is
        // compared.
        assertTrue(Stub.idleUntil(() -> stars.getRating() == 5, 20000));
        assertEquals("记账很方便", ((EditText) rewrite.findViewById(R.id.final_page_comments_edittext)).getText().toString());
    }

    @Test
    public void aKnownWeiboAccountIsBoundOnTheCommentPageAndGetsTheComment() {
        logIn("binder@portal.example", "bind5678");
        BaseFragmentActivity page = openDetail("1005");
        page.findViewById(R.id.write_comment_zone).performClick();
        BaseFragmentActivity write = follow(page);
        // Renren is not bound, but the server knows the user's account: asked, the user reuses it
        write.findViewById(R.id.final_page_renren_net).performClick();
        // The wait skips the ProgressDialog shown during the check and ends on the question
        // dialog.
        assertTrue(Stub.idleUntil(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestDialog().isShowing(), 20000));
        // The check request sends type 3, the same number isBind is asked about below.
        assertEquals("3", last("/check/binded").get("type"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Stub.idleUntil(() -> app.getString(R.string.bind_suc_desc).equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The bind request carries the ouid the server reported for this user.
        assertEquals("3002", last("/binding/binded").get("ouid"));
        assertTrue(ShareAccountDao.isBind(app, 3));

        ((RatingBar) write.findViewById(R.id.final_page_comments_ratingbar)).setRating(4);
        ((EditText) write.findViewById(R.id.final_page_comments_edittext)).setText("文件一目了然");
        write.findViewById(android.R.id.content).findViewWithTag(R.id.comment_page_send).performClick();
        assertTrue(Stub.idleUntil(write::isFinishing, 20000));
        // shareTo lists account types, each followed by a comma, so "3," shows the comment is
        // shared to the newly bound type.
        assertTrue(last("/doAllOpr").get("shareTo").contains("3,"));
    }

    @Test
    public void leavingADraftAsksFirst() {
        logIn("binder@portal.example", "bind5678");
        BaseFragmentActivity page = openDetail("1003");
        page.findViewById(R.id.write_comment_zone).performClick();
        BaseFragmentActivity write = follow(page);
        ((EditText) write.findViewById(R.id.final_page_comments_edittext)).setText("还行");
        // Going back with unsent text doesn't finish the page; a dialog asks first.
        write.findViewById(R.id.base_action_bar_back).performClick();
        assertFalse(write.isFinishing());
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The positive button leaves the page. After 100 ms the page is finishing.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreen.pass(100);
        assertTrue(write.isFinishing());
        // No request carried the draft text, so leaving did not post it.
        assertTrue(Stub.received("/doAllOpr").stream().noneMatch(r -> "还行".equals(r.get("ccont"))));
    }

    @Test
    public void shareDialogOffersWeiboSmsAndMail() {
        logIn("tester@portal.example", "pass1234");
        BaseFragmentActivity page = openDetail("1001");
        GridView ways = openShare(page);
        // There are three ways: index 0 opens the share page, 1 starts SMS and 2 starts mail.
        assertEquals(3, ways.getAdapter().getCount());

        ways.performItemClick(ways.getChildAt(1), 1, 1);
        Intent sms = shadowOf(page).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("推荐一个应用\"手电筒\"，http://3g.portal.example/app/1001", sms.getStringExtra("sms_body"));

        // openShare clicks the share button again and takes the grid from the newest dialog.
        ways = openShare(page);
        ways.performItemClick(ways.getChildAt(2), 2, 2);
        // With no mail client set up, a toast is shown.
        assertEquals(app.getString(R.string.email_client_not_config), ShadowToast.getTextOfLatestToast());

        // weibo: the share page posts the text to the user's bound accounts
        assertTrue(Stub.idleUntil(() -> ShareAccountDao.isBind(app, 5), 20000));
        ways = openShare(page);
        ways.performItemClick(ways.getChildAt(0), 0, 0);
        BaseFragmentActivity share = follow(page);
        // The share page gets source 5 in its fragment_argument bundle. Its post then carries
        // origin 5 and a shareTo containing "5,".
        assertEquals(5, shadowOf(page).getNextStartedActivity().getBundleExtra("fragment_argument").getInt("source"));
        ((EditText) share.findViewById(R.id.final_page_comments_edittext)).setText("这个手电筒不错");
        share.findViewById(android.R.id.content).findViewWithTag(R.id.comment_page_send).performClick();
        assertTrue(Stub.idleUntil(share::isFinishing, 20000));
        assertEquals(app.getString(R.string.comments_page_share_done), ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = last("/doAllOpr");
        assertEquals("5", sent.get("origin"));
        assertEquals("这个手电筒不错", sent.get("ccont"));
        assertTrue(sent.get("shareTo").contains("5,"));
    }

    @Test
    public void downloadButtonFollowsTheDownloadAndTheInstall() throws Exception {
        // The storage state is set to mounted before the page opens and the download starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BaseFragmentActivity page = openDetail("1004");
        Button button = (Button) page.findViewById(R.id.base_action_bar_download);
        assertEquals("下载", button.getText().toString());
        button.performClick();
        assertEquals("下载中", button.getText().toString());
        assertFalse(button.isEnabled());
        // Started services are only recorded here. The wait therefore drains every started intent
        // and runs onStartCommand (flags 0, startId 1) on DownloadService for those aimed at it,
        // until the button reads 安装.
        assertTrue(Stub.idleUntil(() -> {
            for (Intent i; (i = shadowOf((Application) app).getNextStartedService()) != null; ) {
                if (DownloadService.class.getName().equals(i.getComponent().getClassName())) {
                    Robolectric.buildService(DownloadService.class, i).create().startCommand(0, 1);
                }
            }
            return "安装".equals(button.getText().toString());
        }, 20000));
        assertTrue(button.isEnabled());

        // With the package installed and the receiver called by hand, the button turns to 打开, and
        // a click starts an activity in that package.
        MainScreen.install("com.example.alarm", "闹钟");
        // the system's part: the manifest receiver hears of the install
        new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.alarm")));
        assertTrue(Stub.idleUntil(() -> "打开".equals(button.getText().toString()), 20000));
        button.performClick();
        assertEquals("com.example.alarm", shadowOf(page).getNextStartedActivity().getComponent().getPackageName());
    }

    /** Opens the detail page the way search, news and the updates list do: {softid}. */
    private BaseFragmentActivity openDetail(String sid) {
        Bundle b = new Bundle();
        b.putString("softid", sid);
        Intent intent = BaseFragmentActivity.createIntent(app, AppDetailFragment.class.getName(), b);
        BaseFragmentActivity page = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        AppDetailFragment detail = fragment(page);
        // The wait for more than the title row means callers get a page whose comments are loaded.
        assertTrue(Stub.idleUntil(() -> detail.adapter.getCount() > 1, 20000));
        return page;
    }

    /** Starts the page the activity started last, as the system would. */
    private static BaseFragmentActivity follow(Activity from) {
        // peekNextStartedActivity leaves the intent in the queue. A later getNextStartedActivity
        // on the same page, as in several tests, still reads it.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
    }

    /** The view of the adapter's row, laid out. */
    private static View row(ListView list, int position) {
        MainScreen.pass(100);
        // The adapter position becomes a child index by adding the header rows and subtracting the
        // first visible position. For example, position 1 with one header and first visible 0 is
        // child 2.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** A finger drags the list down from its top and lets go. */
    private static void pullDown(View view) {
        // All events share one down time. Moves go from y 30 to 690 in 20 px steps, 10 ms apart
        // (34 moves), then the finger lifts at 710, a drag of 700 px from y 10.
        long down = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 700; y += 20) {
            MainScreen.pass(10);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 710, 0));
    }

    private static GridView openShare(Activity page) {
        page.findViewById(R.id.final_page_detail_share_btn).performClick();
        // The grid is taken from the latest dialog, the share dialog the click just opened.
        return (GridView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.share_gridview);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(BaseFragmentActivity a) {
        // The fragment in the content container is returned. T is inferred from the assignment, so
        // a wrong type fails with ClassCastException at the caller.
        return (T) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Signs in on the app's login page, which keeps the session cookie as a logged-in user has it. */
    private void logIn(String user, String password) {
        // The login page is opened with null arguments.
        Intent intent = BaseFragmentActivity.createIntent(app, LoginFragment.class.getName(), null);
        submitLogin(Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get(), user, password);
    }

    private static void submitLogin(Activity login, String user, String password) {
        ((TextView) login.findViewById(R.id.login_username)).setText(user);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // The page finishing is taken as the sign that the login succeeded.
        assertTrue(Stub.idleUntil(login::isFinishing, 20000));
    }

    private static Map<String, String> last(String path) {
        List<Map<String, String>> all = Stub.received(path);
        // Gives null for a path with no recorded requests, otherwise the most recent request's
        // parameters.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }
}

