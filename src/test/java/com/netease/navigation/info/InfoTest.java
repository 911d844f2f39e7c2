/*
 * Exercises the news tab and the article pages under Robolectric, with the RealTabHost shadows
 * applied. column() launches MainActivity on tab 1 through MainScreen once per test and moves its
 * ViewPager to a column. article() taps a row and follows the started activity into
 * NewsPageFragment. The article's WebView is driven through its "news" JavaScript interface, which
 * js() calls by reflection, and its output is read from the shadow's last loaded URL, which holds
 * the last javascript: call. Requests are checked with Stub.received, and waiting is done with
 * Stub.idleUntil and MainScreen.pass.
 */
package com.netease.navigation.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.navigation.APP;
import com.netease.navigation.MainScreen;
import com.netease.navigation.R;
import com.netease.navigation.RealTabHost;
import com.netease.navigation.Stub;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.constant.DownloadPaths;
import com.netease.navigation.module.account.LoginFragment;
import com.netease.navigation.module.detail.AppDetailFragment;
import com.netease.navigation.module.info.InfoContentFragment;
import com.netease.navigation.module.info.InfoTabFragment;
import com.netease.navigation.module.info.detailpage.CommentListFragment;
import com.netease.navigation.module.info.detailpage.DetailCache;
import com.netease.navigation.module.info.detailpage.InfoCommentFragment;
import com.netease.navigation.module.info.detailpage.NewsPageFragment;
import com.netease.navigation.module.info.detailpage.PicGalleryFragment;
import com.netease.navigation.module.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/** The news tab: columns, article lists, the article page and its gallery, comments. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class InfoTest {
    private APP app;
    private MainActivity main;

    @Before
    public void setUp() {
        Stub.start();
        app = (APP) RuntimeEnvironment.getApplication();
        // The flag is committed before any MainActivity starts in the test.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("navigationInit", true).commit();
    }

    /** The news tab as a user reaches it, on the column at index once its rows are shown. */
    private InfoContentFragment column(int index) {
        // The main screen is launched once and reused, so later calls only switch the column.
        if (main == null) {
            main = MainScreen.launch(MainScreen.launchIntent().putExtra("showTab", 1));
        }
        InfoTabFragment tab = (InfoTabFragment) main.getFragment(1);
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.view_pager);
        // The results of these waits are not asserted; a column that never fills fails later, at
        // the adapter checks.
        Stub.idleUntil(() -> pager.getAdapter().getCount() > 0, 10000);
        pager.setCurrentItem(index);
        // MainScreen.pass lets the page switch and the list layout settle before the page is read.
        MainScreen.pass(500);
        InfoContentFragment page = (InfoContentFragment) tab.getPage(index);
        Stub.idleUntil(() -> page.adapter.getCount() > 0, 10000);
        MainScreen.pass(200);
        return page;
    }

    /** Follows the activity the app started last into its fragment. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class, next).setup().get();
        // Because the cast is unchecked, a different fragment type fails at the caller's
        // assignment with ClassCastException.
        return (T) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Object js(WebView web, String method, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("news");
        // Methods match on name and parameter count only, and the first match wins. Arguments are
        // boxed, so js(web, "requestImgLoading", 1, 1) passes two Integers.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** An article opened from row `row` of the first column, once the page has been handed its data. */
    private WebView article(int row) {
        ListView list = column(0).innerListView;
        // The view is null and the position is offset by the header count, so row 0 is the first
        // article.
        list.performItemClick(null, list.getHeaderViewsCount() + row, 0);
        NewsPageFragment page = follow(main);
        WebView web = (WebView) page.getView().findViewById(R.id.webView);
        // Waiting until the asset page has loaded means the fragment has received the article's
        // data.
        Stub.idleUntil(() -> "file:///android_asset/newspage.html".equals(shadowOf(web).getLastLoadedUrl()), 10000);
        return web;
    }

    private static String lastScript(WebView web) {
        // Script calls made through loadUrl("javascript:...") are recorded as the last loaded URL.
        // This therefore returns the last script run, or "" when nothing was loaded.
        String url = shadowOf(web).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    /** Scrolls to the last row: the list asks for more when it shows its end. */
    private static void scrollToEnd(ListView list) {
        // Selects the last data row. With one header, 20 rows and one footer, the count is 22, and
        // 22 - 1 - 1 = 20 is the last article's position.
        list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        MainScreen.pass(200);
    }

    @Test
    public void newsTabShowsTheColumnsAndAColumnPagesOn() {
        InfoContentFragment page = column(0);
        InfoTabFragment tab = (InfoTabFragment) main.getFragment(1);
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("精选", pager.getAdapter().getPageTitle(0));
        assertEquals("生活", pager.getAdapter().getPageTitle(3));
        assertEquals(20, page.adapter.getCount());
        assertEquals("手机续航", ((Map) page.adapter.getItem(0)).get("title"));

        scrollToEnd(page.innerListView);
        // Reaching the end asks for the page whose path ends in 20-20.html, and the list grows
        // from 20 to 25 rows.
        Stub.idleUntil(() -> page.adapter.getCount() == 25, 10000);
        assertEquals(1, Stub.received("/T1366181186205/20-20.html").size());
        scrollToEnd(page.innerListView);
        // A second scroll requests 40-20.html; paging then ends, the footer is removed and the
        // count stays at 25.
        Stub.idleUntil(() -> page.innerListView.getFooterViewsCount() == 0, 10000);
        assertEquals(1, Stub.received("/T1366181186205/40-20.html").size());
        assertEquals(25, page.adapter.getCount());

        // a topic row of the next column shows its apps; an app opens its detail page
        InfoContentFragment apps = column(1);
        ListView list = apps.innerListView;
        // Header count minus the first visible position gives the child index of the first data
        // row, a topic row.
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        View app = row.findViewById(R.id.info_special_item1);
        assertTrue(app.isShown());
        assertEquals("计算器", ((TextView) app.findViewById(R.id.info_special_item_title)).getText().toString());
        app.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        // The detail page is asked for by fragment class name, with "softid" in the fragment
        // argument bundle.
        assertEquals(AppDetailFragment.class.getName(), detail.getStringExtra("fragment_class"));
        assertEquals("1002", detail.getBundleExtra("fragment_argument").getString("softid"));
        // the widget keeps the first page of its own column, not a later page or another column
        assertEquals("92050000", PreferenceManager.getDefaultSharedPreferences(main).getString("docid0", null));
    }

    @Test
    public void articleOpensFromTheListWithItsBodyTitleSourceAndImages() throws Exception {
        WebView web = article(3);
        assertEquals(1, Stub.received("/nc/article/92050003/full.html").size());
        assertEquals("移动支付", js(web, "getTitle"));
        assertEquals("来源:玩家杂志", js(web, "getSource"));
        assertEquals("2013-06-07 11:21:00", js(web, "getTime"));
        String body = (String) js(web, "getBody");
        assertTrue(body, body.startsWith("<p>移动支付：记者从多方了解到最新进展。</p>"));
        // The body keeps the large-picture placeholder and turns the related link into toLink(0).
        assertTrue(body, body.contains("id='largepic1'") && body.contains("onclick='toLink(0);'><u>相关报道</u>"));

        // the page has loaded: the web view shows and the page is asked which images it shows
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // Progress 100 shows the web view and loads requestImgLoading(true) into the page.
        assertTrue(web.isShown());
        assertEquals("javascript:requestImgLoading(true)", lastScript(web));
        // The page answers by asking for image 1 to 1; the app fetches it and hands the local path
        // back.
        js(web, "requestImgLoading", 1, 1);
        Stub.idleUntil(() -> lastScript(web).startsWith("javascript:setAddImgShowAndImgContent('1', '/"), 10000);
        // Splitting "javascript:setAddImgShowAndImgContent('1', '/x.jpg'" on quotes gives
        // ["javascript:setAddImgShowAndImgContent(", "1", ", ", "/x.jpg", ...], so index 3 is the
        // saved file path.
        String path = lastScript(web).split("'")[3];
        assertTrue(path, new File(path).length() > 0);
        assertEquals(1, Stub.received("/i/img3.cache.acmesoft.example/news/92050003_3.jpg.").size());

        // the article is cached: opened again it is not fetched again; back returns to the news tab
        Activity articleActivity = (Activity) web.getContext();
        // The article reaches DetailCache asynchronously; only after that must a reopened article
        // load without a second fetch.
        Stub.idleUntil(() -> DetailCache.loadFromCache(app, "92050003") != null, 10000);
        WebView again = article(3);
        assertEquals("移动支付", js(again, "getTitle"));
        assertEquals(1, Stub.received("/nc/article/92050003/full.html").size());
        // Back from the article starts MainActivity with showTab 1.
        articleActivity.onBackPressed();
        Intent back = shadowOf(articleActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("showTab", 0));
    }

    @Test
    public void galleryOpensAtTheTappedPictureOfTheWholeArticleAndSavesIt() throws Exception {
        // The picture is saved to external storage, which must be mounted for the save.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WebView web = article(0);
        // hasNext returns 1 here; getMore loads the continuation and the page is told to
        // showMore().
        assertEquals(1, js(web, "hasNext"));
        js(web, "getMore");
        Stub.idleUntil(() -> "javascript:showMore()".equals(lastScript(web)), 10000);
        String more = (String) js(web, "getMoreBody");
        assertTrue(more, more.startsWith("<p>（续）关于手机续航，更多细节如下。</p>") && more.contains("id='largepic2'"));
        js(web, "requestImgLoading", 2, 2);
        Stub.idleUntil(() -> lastScript(web).startsWith("javascript:setAddImgShowAndImgContent('2', '/"), 10000);

        Activity articleActivity = (Activity) web.getContext();
        // showBigPic with index 2 opens the gallery at the third picture.
        js(web, "showBigPic", 2);
        MainScreen.pass(100);
        PicGalleryFragment gallery = follow(articleActivity);
        List<String> pictures = gallery.getArguments().getStringArrayList("imgsList");
        // The gallery's list holds all three pictures, including the one from the continued part,
        // and its title counts from 1: "3/3".
        assertEquals(3, pictures.size());
        assertTrue(pictures.get(2).endsWith("/92050000_2.jpg"));
        TextView title = (TextView) gallery.getView().findViewById(R.id.base_action_bar_title);
        assertEquals("3/3", title.getText().toString());

        gallery.getView().findViewWithTag(R.id.info_picset_save_btn).performClick();
        assertEquals(app.getString(R.string.info_pic_download_successed), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(DownloadPaths.downloadDir, "92050000_2.jpg").length() > 0);
        // the media scanner is asked for the saved file; MEDIA_MOUNTED is the system's alone
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The expected URI joins downloadDir and the file name directly, so this check holds only
        // when downloadDir ends with a separator.
        assertTrue(sent.stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                && ("file://" + DownloadPaths.downloadDir + "92050000_2.jpg").equals(i.getDataString())));
        // Only the scan request is broadcast; MEDIA_MOUNTED must not be.
        assertTrue(sent.stream().noneMatch(i -> Intent.ACTION_MEDIA_MOUNTED.equals(i.getAction())));
    }

    @Test
    public void articleWithAppCardsAndALinkItDoesNotPlaceRendersAndTakesVotesOnTheUiThread() throws Exception {
        Bundle args = new Bundle();
        args.putString("docid", "92060002");
        Intent intent = BaseFragmentActivity.createIntent(app, NewsPageFragment.class.getName(), args);
        // The article is opened directly by docid, without going through the news tab.
        WebView web = (WebView) Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get().findViewById(R.id.webView);
        Stub.idleUntil(() -> "file:///android_asset/newspage.html".equals(lastScript(web)), 10000);
        // the app card shows its abstract as text; the link missing from the body is left out
        String body = (String) js(web, "getBody");
        // The app card's abstract appears as escaped text and its link calls openAppDetail(1017).
        // The related link stays, while 往期回顾, missing from the body, is left out.
        assertTrue(body, body.contains(">快递查询：收件&amp;寄件一查便知的生活服务应用。<") && body.contains("openAppDetail(1017)"));
        assertTrue(body, body.contains("onclick='toLink(0);'><u>相关报道</u>") && !body.contains("往期回顾"));

        // the page hands its vote data over on the bridge thread; the web view gets it on the UI thread
        Thread bridge = new Thread(() -> {
            // js runs on this separate thread, as a call from the page's bridge would.
            try {
                js(web, "replaceVoteData", "ok");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        bridge.start();
        bridge.join();
        // Right after the bridge call returns, nothing new has been loaded: the call was posted
        // rather than run on the bridge thread.
        assertEquals("file:///android_asset/newspage.html", lastScript(web));
        MainScreen.pass(100);
        // After the main looper runs, the vote data reaches the page with its argument quoted.
        assertEquals("javascript:replaceVoteData(\"ok\")", lastScript(web));
    }

    /** Signs in on the app's login page, which keeps the session cookie as a logged-in user has it. */
    private void logIn() {
        Intent intent = BaseFragmentActivity.createIntent(app, LoginFragment.class.getName(), null);
        Activity login = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.login_username)).setText("tester@portal.example");
        ((TextView) login.findViewById(R.id.login_password)).setText("pass1234");
        login.findViewById(R.id.login_button).performClick();
        // The login page finishes once sign-in succeeds; later requests rely on the session it
        // leaves.
        assertTrue(Stub.idleUntil(login::isFinishing, 20000));
    }

    @Test
    public void commentWrittenWhileLoggedInIsSentStoredAndListed() throws Exception {
        logIn();
        WebView web = article(1);
        NewsPageFragment page = (NewsPageFragment) ((BaseFragmentActivity) web.getContext()).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // The comment count is the root view's child tagged 0, and it shows 1跟贴 once the count has
        // loaded.
        TextView count = (TextView) page.getView().getRootView().findViewWithTag(0);
        Stub.idleUntil(() -> "1跟贴".equals(count.getText().toString()), 10000);

        page.getView().findViewById(R.id.write_comment_zone).performClick();
        InfoCommentFragment write = follow(page.getActivity());
        ((EditText) write.getView().findViewById(R.id.info_comments_edittext)).setText("写得不错");
        // The send control is found through the tag R.id.comment_page_send on the root view.
        write.getView().getRootView().findViewWithTag(R.id.comment_page_send).performClick();
        Stub.idleUntil(() -> write.getActivity().isFinishing(), 10000);
        assertEquals(app.getString(R.string.comments_page_comment_success), ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> posts = Stub.received("/api/infoCmt/postInfoCmt");
        Map<String, String> sent = posts.get(posts.size() - 1);
        // The post carries the article's docid and title along with the comment text.
        assertEquals("92050001", sent.get("idocId"));
        assertEquals("新版系统", sent.get("idocName"));
        assertEquals("写得不错", sent.get("icont"));

        count.performClick();
        CommentListFragment comments = follow(page.getActivity());
        // The list shows the new comment first, under the signed-in user's name, followed by the
        // existing one.
        Stub.idleUntil(() -> comments.adapter.getCount() == 2, 10000);
        assertEquals("写得不错", ((Map) comments.adapter.getItem(0)).get("icont"));
        assertEquals("测试用户", ((Map) comments.adapter.getItem(0)).get("un"));
        assertEquals("第一条评论。", ((Map) comments.adapter.getItem(1)).get("icont"));
    }

    @Test
    public void commentListPagesOnFromTheLastCommentAndAsksToLogInFirst() throws Exception {
        WebView web = article(0);
        NewsPageFragment page = (NewsPageFragment) ((BaseFragmentActivity) web.getContext()).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        page.getView().getRootView().findViewWithTag(0).performClick();
        CommentListFragment comments = follow(page.getActivity());
        Stub.idleUntil(() -> comments.adapter.getCount() == 20, 10000);
        // The next page is asked for from the 20th comment's time: the base value minus 19 ×
        // 3600000 ms.
        String lastTime = String.valueOf(1370822340000L - 19 * 3600000L);
        scrollToEnd(comments.innerListView);
        Stub.idleUntil(() -> comments.adapter.getCount() == 23, 10000);
        List<Map<String, String>> pages = Stub.received("/api/infoCmt/getInfoCmt");
        // Only comment-list requests for this article are kept; other paths and articles are
        // removed.
        pages.removeIf(r -> !r.get("_path").endsWith("/getInfoCmt") || !"92050000".equals(r.get("idocId")));
        Map<String, String> next = pages.get(pages.size() - 1);
        assertEquals(lastTime, next.get("minTime"));
        // The request also carries the last comment's id as minComid.
        assertEquals("5019", next.get("minComid"));
        assertEquals("guest_3", ((Map) comments.adapter.getItem(22)).get("un"));
        // The short page of three rows ends paging, so the footer is removed.
        assertEquals(0, comments.innerListView.getFooterViewsCount());

        // not logged in: the comment bar asks for login first, and comes back to write the comment
        comments.getView().findViewById(R.id.bottom_layout).performClick();
        // While signed out, the comment bar starts the login page for a result instead of the
        // writer.
        Intent login = shadowOf(comments.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(LoginFragment.class.getName(), login.getStringExtra("fragment_class"));
        // Delivering RESULT_OK with request code 1 completes the login step, and the list then
        // starts InfoCommentFragment for the same article.
        comments.onActivityResult(1, Activity.RESULT_OK, null);
        Intent write = shadowOf(comments.getActivity()).getNextStartedActivity();
        assertEquals(InfoCommentFragment.class.getName(), write.getStringExtra("fragment_class"));
        assertEquals("92050000", write.getBundleExtra("fragment_argument").getString("idocId"));
    }

    @Test
    public void articleThatCannotBeLoadedShowsTheErrorViewAndRetriesOnATap() {
        Bundle args = new Bundle();
        args.putString("docid", "99999999");
        Intent intent = BaseFragmentActivity.createIntent(app, NewsPageFragment.class.getName(), args);
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        // The empty view also serves as the retry control.
        View empty = activity.findViewById(R.id.empty);
        Stub.idleUntil(empty::isShown, 10000);
        assertFalse(activity.findViewById(R.id.webView).isShown());
        assertEquals(app.getString(R.string.recommend_data_failed), ShadowToast.getTextOfLatestToast());
        empty.performClick();
        // The tap fetches the article again. After the second failure the empty view shows again,
        // and exactly two requests have been made.
        Stub.idleUntil(() -> Stub.received("/nc/article/99999999/full.html").size() == 2, 10000);
        Stub.idleUntil(empty::isShown, 10000);
        assertEquals(2, Stub.received("/nc/article/99999999/full.html").size());
    }
}
