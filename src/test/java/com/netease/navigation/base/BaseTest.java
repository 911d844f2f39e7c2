package com.netease.navigation.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.navigation.APP;
import com.netease.navigation.MainScreen;
import com.netease.navigation.R;
import com.netease.navigation.Stub;
import com.netease.navigation.base.adapter.CachedListAdapter;
import com.netease.navigation.base.constant.types.KeyValuePair;
import com.netease.navigation.base.image.RemoteImageLoader;
import com.netease.navigation.base.provider.AppListUri;
import com.netease.navigation.http.BitmapUtil;
import com.netease.navigation.http.CryptoUtil;
import com.netease.navigation.http.HttpUtil;
import com.netease.navigation.module.navigation.AppListDao;
import com.netease.util.cache.CacheConfig;
import com.netease.util.cache.CacheManager;
import com.netease.util.cache.CacheUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The shared base the screens stand on: list binding, the provider's URI forms, HttpUtil, the disk caches. */
@RunWith(RobolectricTestRunner.class)
public class BaseTest {
    private APP app;

    @Before
    public void setUp() {
        Stub.start();
        app = (APP) RuntimeEnvironment.getApplication();
        // The caches are process-wide: start them in this test's directories, as after the app's exit.
        CacheManager.closeAll();
    }

    private static Map<String, Object> row(Object sn, Object sicn) {
        Map<String, Object> row = new HashMap<>();
        row.put("sn", sn);
        row.put("sicn", sicn);
        return row;
    }

    private static Map<String, String> last(String path) {
        List<Map<String, String>> all = Stub.received(path);
        return all.get(all.size() - 1);
    }

    @Test
    public void rowsBindThroughTheBinderFirstThenTextAndImagesAndSetDataRefillsTheOwnersList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As the folder screen builds it: its own list, "sn" to the text, "sicn" to the image.
        List items = new ArrayList(List.of(row("旧", "old")));
        Bitmap placeholder = BitmapUtil.decodeResource(activity.getResources(), R.drawable.default_icon);
        RemoteImageLoader loader = new RemoteImageLoader(activity, placeholder);
        CachedListAdapter adapter = new CachedListAdapter(activity, items, R.layout.desktop_folder_item,
                new String[] {"sn", "sicn"}, new int[] {R.id.text, R.id.image}, loader);
        GridView grid = new GridView(activity);
        activity.setContentView(grid);
        grid.setAdapter(adapter);

        SpannableString styled = new SpannableString("计算器");
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, 0);
        adapter.setData(List.of(row(styled, "http://img.cdn.example/base/list.png"),
                row("添加", R.drawable.navigation_folder_add)));
        MainScreen.pass(100);
        assertEquals("the owner's list itself holds the new rows", 2, items.size());
        assertSame(styled, ((Map) items.get(0)).get("sn"));
        assertEquals(2, grid.getChildCount());

        View first = grid.getChildAt(0);
        CharSequence text = ((TextView) first.findViewById(R.id.text)).getText();
        assertEquals("计算器", text.toString());
        assertTrue("styled text kept", text instanceof Spanned
                && ((Spanned) text).getSpans(0, text.length(), StyleSpan.class).length == 1);
        ImageView image = first.findViewById(R.id.image);
        assertTrue("a String goes through the loader", Stub.idleUntil(() -> shown(image) != placeholder, 10000));
        assertFalse("fetched by the loader", Stub.received("/i/img.cdn.example/base/list.png").isEmpty());
        ImageView resource = grid.getChildAt(1).findViewById(R.id.image);
        assertEquals("an Integer is a resource", R.drawable.navigation_folder_add,
                shadowOf(resource.getDrawable()).getCreatedFromResId());

        // A binder that takes the text view: row 1 bound into row 0's recycled view keeps row 0's text.
        adapter.setViewBinder((view, value) -> view instanceof TextView);
        View recycled = adapter.getView(1, first, grid);
        assertEquals("计算器", ((TextView) recycled.findViewById(R.id.text)).getText().toString());
        assertEquals(R.drawable.navigation_folder_add,
                shadowOf(((ImageView) recycled.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
    }

    /** The bitmap an ImageView shows: the loaded one fades in over the placeholder, or is set as it is. */
    private static Bitmap shown(ImageView view) {
        Drawable d = view.getDrawable();
        if (d instanceof TransitionDrawable) {
            d = ((TransitionDrawable) d).getDrawable(1);
        }
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private static ContentValues app(String pkg, int fid, String fn, int install, int folderOrder, long launchTime) {
        ContentValues v = new ContentValues();
        v.put("sid", pkg);
        v.put("sn", pkg.toUpperCase());
        v.put("ssch", pkg);
        v.put("sicn", pkg);
        v.put("fid", fid);
        v.put("fn", fn);
        v.put("category_order", fid);
        v.put("install", install);
        v.put("folder_order", folderOrder);
        v.put("launch_time", launchTime);
        return v;
    }

    @Test
    public void providerGroupsASubSelectRunsRawSqlCountsBulkInsertsAndTellsObservers() {
        ContentResolver resolver = app.getContentResolver();
        AppListDao.clearAppList(app);
        int[] changes = {0};
        resolver.registerContentObserver(AppListUri.uri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        assertEquals(4, resolver.bulkInsert(AppListUri.uri, new ContentValues[] {app("a", 5, "工具", 1, 0, -1),
                app("b", 5, "工具", 1, 1, 100), app("c", 5, "工具", 0, 2, 0), app("d", 9, "游戏", 1, 0, 0)}));
        assertEquals(1, changes[0]);

        // One row per folder, members concatenated in the sub-select's order, then the two fixed tiles.
        List<Map> desktop = AppListDao.loadAppList(app);
        assertEquals(4, desktop.size());
        assertEquals("工具", desktop.get(0).get("fn"));
        assertEquals("a,b,c", desktop.get(0).get("sicn"));
        assertEquals("1,1,0", desktop.get(0).get("installs"));
        assertEquals(1, desktop.get(0).get("newlaunchs"));
        assertEquals("游戏", desktop.get(1).get("fn"));

        // Disbanding: the uninstalled member is deleted, the raw update gives the others new fids past max(fid).
        AppListDao.dissolveFolder(app, 5);
        assertEquals("the delete and the raw update both notify", 3, changes[0]);
        assertEquals(Map.of("a", 10, "b", 11, "d", 9), AppListDao.loadSchemaFidMap(app, null));
    }

    @Test
    public void httpUtilSendsTheCookieTheFormAndTheEncryptedDataAndGivesEmptyOnFailure() throws Exception {
        String userInfo = "http://m.portal.example/usapi/userinfo/2";
        // Signed in on the same host, as the weibo token login does: the answer's Set-Cookie is handed back.
        String cookie = (String) HttpUtil.postLogin(List.of(new BasicNameValuePair("accesstoken", "tk-1001"),
                new BasicNameValuePair("type", "1")), "http://m.portal.example/oauthapi13/login", app).get("login_cookie");
        assertTrue(HttpUtil.get(userInfo, 10000, cookie, app).contains("\"replyCount\":\"2\""));
        assertEquals(cookie, last("/usapi/userinfo/2").get("_cookie"));
        assertEquals("the session is only what the caller passes", "", HttpUtil.get(userInfo, 10000, app));
        assertEquals("a refusal's body is not the answer", "", HttpUtil.post(List.of(new BasicNameValuePair("username",
                "tester"), new BasicNameValuePair("password", "wrong")), "http://reg.portal.example/login", app));
        assertEquals("", HttpUtil.get("http://nowhere.invalid/", 10000, app));

        List<NameValuePair> form = new ArrayList<>(List.of(new BasicNameValuePair("query", "计算"),
                new BasicNameValuePair("note", "a&b=c d+e%")));
        assertTrue(HttpUtil.post(form, "http://m.portal.example/api/android2/search/suggest", app).contains("计算器"));
        assertEquals("a&b=c d+e%", last("/search/suggest").get("note"));

        // This imei makes the cipher text hold '-', '_' and a length that Base64 would pad.
        List<NameValuePair> fields = new ArrayList<>(List.of(new BasicNameValuePair("imei", "350000000000006"),
                new BasicNameValuePair("query", "计算"), new BasicNameValuePair("page", "1"),
                new BasicNameValuePair("pageSize", "28")));
        CryptoUtil.encryptParams(fields);
        assertEquals("data", fields.get(0).getName());
        assertTrue(HttpUtil.post(fields, "http://m.portal.example/api/android2/search/list", app).contains("计算器"));
        Map<String, String> sent = last("/search/list");
        assertEquals("350000000000006", sent.get("imei"));
        assertEquals("计算", sent.get("query"));
        assertEquals("28", sent.get("pageSize"));
    }

    @Test
    public void imagesAndObjectsComeBackFromDiskAfterTheMemoryIsGone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String icon = "http://img.cdn.example/base/disk.png";
        ImageView first = new ImageView(activity);
        new RemoteImageLoader(activity, 48, 48).load(icon, first);
        assertTrue(Stub.idleUntil(() -> shown(first) != null, 10000));
        String pageUrl = "http://m.portal.example/android/info/infonav.json";
        CacheManager.getObjectCache(app, new CacheConfig()).putObject(CacheUtils.hashKey(pageUrl),
                new KeyValuePair("Wed, 01 Jan 2014 00:00:00 GMT", "{\"columns\":[]}"));

        CacheManager.closeAll();
        ImageView second = new ImageView(activity);
        new RemoteImageLoader(activity, 48, 48).load(icon, second);
        assertTrue(Stub.idleUntil(() -> shown(second) != null, 10000));
        assertEquals("read from the disk, not fetched again", 1, Stub.received("/i/img.cdn.example/base/disk.png").size());
        assertEquals(48, shown(second).getWidth());
        KeyValuePair page = (KeyValuePair) CacheManager.getObjectCache(app, new CacheConfig())
                .getObject(CacheUtils.hashKey(pageUrl));
        assertEquals("Wed, 01 Jan 2014 00:00:00 GMT", page.key);
        assertEquals("{\"columns\":[]}", page.value);
    }
}
