/*
 * Tests the third-party sign-in flow and the share-message builder. The sign-in test walks from
 * tab 2's grid on MainActivity through the login grid to a web-view page, then checks the
 * parameters recorded for each endpoint through last. The other tests call UrlUtil.parseUrl and
 * WeiXin directly, without any activity.
 */
package com.netease.navigation.weibo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TabHost;

import com.c.auth.UrlUtil;
import com.netease.navigation.R;
import com.netease.navigation.Stub;
import com.netease.navigation.account.AccountTest;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.module.main.MainActivity;
import com.netease.weibo.WeiXin;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** Tencent weibo sign-in (OAuth 1.0 through QWeiboSyncApi) and WeChat share messages (WeiXin). */
@RunWith(RobolectricTestRunner.class)
public class WeiboTest {
    private Context app;

    @Before
    public void setUp() {
        Stub.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void tencentSignInTradesARequestTokenForAnAccessToken() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        GridView others = (GridView) main.findViewById(R.id.others_gridview);
        // getView builds cell 4 from the adapter, so the click does not depend on the grid having
        // laid out its children.
        others.performItemClick(others.getAdapter().getView(4, null, others), 4, 4);
        Activity login = Robolectric.buildActivity(BaseFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) login.findViewById(R.id.login_grid);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Activity weibo = Robolectric.buildActivity(BaseFragmentActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        WebView web = (WebView) weibo.findViewById(R.id.registerWebview);
        // The web view loads a URL only after the request token exchange, so the test waits, up to
        // the given limit, for a first loaded URL.
        assertTrue(Stub.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://open.t.qq.com/cgi-bin/authorize?oauth_token="));
        Map<String, String> request = last("/cgi-bin/request_token");
        assertEquals("weiboconnect://success", request.get("oauth_callback"));

        // AccountTest.submit posts the login form for the page and returns the redirect URL;
        // passing it to the web view client stands in for the page navigating there.
        String redirect = AccountTest.submit(page, "login=xiaoming_qq&password=wb4001");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        assertTrue(Stub.idleUntil(weibo::isFinishing, 10000));
        // The sign-in activity must finish with RESULT_OK and a bindAccount bundle holding the
        // token and the weibo_type the test expects.
        assertEquals(Activity.RESULT_OK, shadowOf(weibo).getResultCode());
        Bundle account = shadowOf(weibo).getResultIntent().getBundleExtra("bindAccount");
        assertEquals("tk-4001", account.getString("token"));
        assertEquals(4, account.getInt("weibo_type"));
        // The oauth_verifier in the redirect must be the one sent to the access token endpoint,
        // which ties the two requests together.
        assertEquals(UrlUtil.parseUrl(redirect).getString("oauth_verifier"), last("/cgi-bin/access_token").get("oauth_verifier"));
    }

    @Test
    public void redirectValuesMayBeEmpty() {
        // Values on both sides of the # are parsed, and a key with nothing after = must come back
        // as an empty string rather than be dropped.
        Bundle values = UrlUtil.parseUrl("weiboconnect://success?state=&uid=7#access_token=tk&expires_in=");
        assertEquals("", values.getString("state"));
        assertEquals("7", values.getString("uid"));
        assertEquals("tk", values.getString("access_token"));
        assertEquals("", values.getString("expires_in"));
    }

    @Test
    public void weixinBuildsWebImageAndTextMessagesAndSeesNoWeChat() throws Exception {
        WeiXin weixin = new WeiXin(app);
        assertNotNull(weixin.getIwxapi());
        // No WeChat app is installed under Robolectric, so both checks are false, while createMsg
        // still builds messages.
        assertFalse(WeiXin.isInstalled(app));
        assertFalse(WeiXin.isSupportSceneShare(app));

        Bundle extras = new Bundle();
        extras.putString(WeiXin.WEIXIN_WEB_URL, WeiXin.getTouchDocUrl("D123"));
        extras.putString(WeiXin.WEIXIN_IMG_URL, "/sdcard/share.jpg");
        WXMediaMessage web = weixin.createMsg(app, "标题", null, "摘要", extras);
        assertEquals("标题", web.title);
        assertEquals("摘要", web.description);
        assertEquals("http://3g.portal.example/site/special/0034073A/wechat_article.html?docid=D123&from=index",
                ((WXWebpageObject) web.mediaObject).webpageUrl);
        // A web-page message gets a PNG thumbnail even though no thumbnail path is passed; only
        // the first four bytes, the PNG signature, are compared.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(web.thumbData, 4));

        extras.remove(WeiXin.WEIXIN_WEB_URL);
        File thumb = new File(app.getCacheDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            // A 640 by 320 bitmap is written as a PNG so the image message starts from a thumbnail
            // wider than the limit checked below.
            Bitmap.createBitmap(640, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WXMediaMessage image = weixin.createMsg(app, "标题", thumb.getPath(), "摘要", extras);
        assertEquals("/sdcard/share.jpg", ((WXImageObject) image.mediaObject).imagePath);
        Bitmap small = BitmapFactory.decodeByteArray(image.thumbData, 0, image.thumbData.length);
        // The thumbnail bytes must decode to a bitmap at most 160 pixels wide, which shows that
        // the 640-wide source was scaled down.
        assertTrue(small.getWidth() <= 160);

        // With null extras, createMsg falls back to a text object that carries the description.
        WXMediaMessage text = weixin.createMsg(app, "标题", null, "摘要", null);
        assertEquals("摘要", ((WXTextObject) text.mediaObject).text);
    }

    /**
     * Returns the most recent request recorded for the path, and fails with a message naming the
     * path if none was sent.
     */
    private static Map<String, String> last(String path) {
        List<Map<String, String>> found = Stub.received(path);
        assertFalse("nothing sent to " + path, found.isEmpty());
        return found.get(found.size() - 1);
    }
}
