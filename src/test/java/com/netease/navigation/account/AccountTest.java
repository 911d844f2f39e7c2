/*
 * Drives the account screens the way a user does, against the server that Stub starts. Each test
 * starts at MainActivity's manage tab. Every following screen is built by hand from the intent the
 * previous one started, and results are delivered back with callOnActivityResult. Request codes
 * are kept in loginRequest and lastRequest for that step. Waits go through Stub.idleUntil.
 * Assertions read the app's preferences, its views and toasts, and the requests the server logged,
 * including the _cookie and _tls fields.
 */
package com.netease.navigation.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.Stub;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.module.main.MainActivity;
import com.netease.navigation.module.setting.ShareAccountDao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Account (manage tab → login / register / weibo login → account info, bind, unbind, choose, logout). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Context app;
    private SharedPreferences prefs;
    private MainActivity main;
    /**
     * Saved by openLogin so accountInfoAfterLogin can answer the manage tab's login request.
     */
    private int loginRequest;
    /**
     * Set by startedForResult; read right after the start it belongs to, before another start
     * replaces it.
     */
    private int lastRequest;

    @Before
    public void setUp() {
        Stub.start();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The activity is built with no intent extras, and setup() runs its whole start sequence.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneShowsTheBoundAccounts() {
        Activity login = openLogin();
        submitLogin(login, "tester", "wrong");
        // A refused login shows the invalid-user toast, keeps the screen open and stores no
        // cookie.
        assertTrue(Stub.idleUntil(() -> app.getString(R.string.login_invalid_user).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(login.isFinishing());
        assertEquals("", prefs.getString("cookie", ""));

        // Signing in with the full address still stores the account as "tester".
        submitLogin(login, "tester@portal.example", "pass1234");
        assertTrue(Stub.idleUntil(login::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("tester", prefs.getString("account", ""));
        String cookie = prefs.getString("cookie", "");
        assertTrue(cookie.startsWith("SESS="));
        // The stored session cookie is the one sent to both user-info requests.
        assertEquals(cookie, last("/oauthapi13/user/info/2").get("_cookie"));
        assertEquals(cookie, last("/usapi/userinfo/2").get("_cookie"));
        assertEquals("3", prefs.getString("haveCount", ""));

        // Example: "3" in haveCount goes with the three switches on in the row check below.
        Activity info = accountInfoAfterLogin(login);
        assertEquals("门户小明", text(info, R.id.account_nickname));
        assertEquals("tester@portal.example", text(info, R.id.account_pass));
        // rows: portal weibo, Sina, Tencent, Renren
        assertSwitches(info, true, true, true, false);
    }

    @Test
    public void registerPageMakesAnAccountThatLogsInAndForgottenPasswordOpensItsPage() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.forget_password_view).performClick();
        // The forgotten-password link opens the retake page in a browser intent, not inside the
        // app.
        Intent browser = next(login);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://reg.portal.example/getpasswd/RetakePassword.jsp", browser.getDataString());

        login.findViewById(R.id.register_button).performClick();
        // The register button starts a screen for a result; it is built from that intent here.
        Activity register = Robolectric.buildActivity(BaseFragmentActivity.class, startedForResult(login).intent).setup().get();
        WebView web = (WebView) register.findViewById(R.id.registerWebview);
        assertTrue(Stub.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page.startsWith("https://reg.portal.example/reg/reg_mob2.jsp"));

        // Posts the sign-up form to the page the WebView loaded; the redirect target then counts
        // as the finished page.
        String done = submit(page, "username=newcomer&password=secret99");
        shadowOf(web).getWebViewClient().onPageFinished(web, done);
        // The register screen closes on that finished page.
        assertTrue(register.isFinishing());

        submitLogin(login, "newcomer", "secret99");
        assertTrue(Stub.idleUntil(login::isFinishing, 10000));
        assertEquals("newcomer", prefs.getString("account", ""));
    }

    @Test
    public void weiboTokenLoginLogsInTheAccountsOwner() throws Exception {
        Activity login = openLogin();
        // Grid position 1 opens the sign-in whose result carries weibo_type 5, as asserted below.
        Activity weibo = openWeiboLogin(login, 1);
        // Saved now, because later starts overwrite lastRequest.
        int weiboRequest = lastRequest;
        String redirect = submit(lastUrl(weibo), "login=laike&password=wb5003&action=allow");
        // The redirect carries the token; with no bind argument the weibo screen finishes with
        // bindAccount at once.
        weiboClient(weibo, redirect);
        assertTrue(weibo.isFinishing());
        Intent result = shadowOf(weibo).getResultIntent();
        assertEquals("tk-5003", result.getBundleExtra("bindAccount").getString("token"));
        assertEquals(5, result.getBundleExtra("bindAccount").getInt("weibo_type"));

        // The weibo result goes back to the login screen, which logs in with the token.
        shadowOf(login).callOnActivityResult(weiboRequest, Activity.RESULT_OK, result);
        assertTrue(Stub.idleUntil(login::isFinishing, 10000));
        Map<String, String> sent = last("/oauthapi13/login");
        assertEquals("tk-5003", sent.get("accesstoken"));
        assertEquals("5", sent.get("type"));
        // _tls "true" shows the token login went over TLS.
        assertEquals("true", sent.get("_tls"));
        assertTrue(prefs.getString("cookie", "").startsWith("SESS="));

        Activity info = accountInfoAfterLogin(login);
        assertEquals("sina_5003@portal.example", text(info, R.id.account_pass));
        assertEquals("微博来客", text(info, R.id.account_nickname));
        // Only the second row is on: the account came from the type 5 sign-in.
        assertSwitches(info, false, true, false, false);
    }

    @Test
    public void choosingAnotherAccountChangesNicknameAndHeadImage() {
        Activity info = loggedIn("chooser", "pick2468");
        assertEquals("门户小刚", text(info, R.id.account_nickname));
        info.findViewById(R.id.account_selected_layout).performClick();
        Activity select = Robolectric.buildActivity(BaseFragmentActivity.class, startedForResult(info).intent).setup().get();
        int selectRequest = lastRequest;
        GridView names = (GridView) select.findViewById(R.id.select_nickname_grid);
        // Two nickname cells are expected for this account.
        assertTrue(Stub.idleUntil(() -> names.getChildCount() == 2, 5000));
        clickNamed(names, R.id.account_nickname, "新浪小刚");
        // Picking a nickname sends setname with that account's type.
        assertTrue(Stub.idleUntil(() -> !Stub.received("/oauthapi13/setname").isEmpty(), 10000));
        assertEquals("5", last("/oauthapi13/setname").get("type"));
        assertEquals("true", last("/oauthapi13/setname").get("_tls"));
        GridView heads = (GridView) select.findViewById(R.id.select_head_grid);
        heads.getChildAt(1).findViewById(R.id.account_image).performClick();
        assertTrue(Stub.idleUntil(() -> !Stub.received("/oauthapi13/setlogo").isEmpty(), 10000));
        assertEquals("5", last("/oauthapi13/setlogo").get("type"));
        assertEquals("true", last("/oauthapi13/setlogo").get("_tls"));

        // Closing the chooser with no result still makes the account screen show the chosen name
        // and logo.
        shadowOf(info).callOnActivityResult(selectRequest, Activity.RESULT_CANCELED, null);
        assertTrue(Stub.idleUntil(() -> "新浪小刚".equals(text(info, R.id.account_nickname)), 5000));
        assertTrue(Stub.idleUntil(() -> "http://img.cdn.example/head/5004.jpg".equals(ShareAccountDao.getSelectedLogo(app)), 10000));
    }

    @Test
    public void bindingAndUnbindingChangeTheServerAndTheSwitches() throws Exception {
        Activity info = loggedIn("binder", "bind5678");
        assertSwitches(info, true, false, false, false);

        // Renren: the server knows the account, so the user is asked to use it.
        clickRow(info, 3);
        // The progress dialog shows first; the wait ends when a different dialog, the question,
        // replaces it.
        assertTrue(Stub.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.token_bind_dilog_msg, "人人网", "人人小红"), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming binds the known account on the server, and the Renren row turns on.
        assertTrue(Stub.idleUntil(() -> switchAt(info, 3), 10000));
        assertEquals("3002", last("/oauthapi13/binding/binded").get("ouid"));
        assertEquals("true", last("/oauthapi13/binding/binded").get("_tls"));

        // Sina: no account yet, so its sign-in page opens and the account is bound from there.
        clickRow(info, 1);
        assertTrue(Stub.idleUntil(() -> shadowOf(info).peekNextStartedActivity() != null, 10000));
        // The bind path starts the weibo screen for a result; it is built from that intent.
        Activity weibo = Robolectric.buildActivity(BaseFragmentActivity.class, next(info)).setup().get();
        weiboClient(weibo, submit(lastUrl(weibo), "login=xiaohong_sina&password=wb5002&action=allow"));
        assertTrue(Stub.idleUntil(weibo::isFinishing, 10000));
        // A successful bind shows the bind-success toast.
        assertEquals(app.getString(R.string.bind_suc_desc), ShadowToast.getTextOfLatestToast());
        assertEquals("tk-5002", last("/oauthapi13/binding/cookie/2").get("accesstoken"));
        assertEquals("true", last("/oauthapi13/binding/cookie/2").get("_tls"));
        assertTrue(Stub.idleUntil(() -> switchAt(info, 1), 5000));

        // Portal weibo: bound, so a click unbinds it.
        clickRow(info, 0);
        assertTrue(Stub.idleUntil(() -> app.getString(R.string.unbind_suc_desc).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(switchAt(info, 0));
        // An unbind sends type 1 for the portal weibo row.
        assertEquals("1", last("/oauthapi13/unbinding/2").get("type"));
        assertEquals("true", last("/oauthapi13/unbinding/2").get("_tls"));

        // The account starts with type 1 bound, then gains 3 and 5 and loses 1, so the sorted keys
        // are [3, 5].
        assertEquals("[3, 5]", boundOnServer());
    }

    @Test
    public void unbindWithAnExpiredSessionIsReportedAsFailed() {
        Activity info = loggedIn("tester", "pass1234");
        // The server rejects this cookie, so the unbind fails.
        prefs.edit().putString("cookie", "SESS=expired").commit();
        clickRow(info, 0);
        assertTrue(Stub.idleUntil(() -> app.getString(R.string.unbind_fail_desc).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A failed unbind leaves the switch on.
        assertTrue(switchAt(info, 0));
    }

    @Test
    public void logoutReturnsToLoggedOut() {
        Activity info = loggedIn("tester", "pass1234");
        info.findViewById(R.id.logout_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Stub.idleUntil(info::isFinishing, 5000));
        // The default "x" tells a removed key apart from a stored empty string; the logout must
        // leave an empty string.
        assertEquals("", prefs.getString("cookie", "x"));
        assertEquals("", prefs.getString("account", "x"));
        // A new "my account" tap opens the login screen again.
        assertNotNull(openLogin());
    }

    // --- helpers: the user's way through the screens ---

    /** Manage tab → "my account" while logged out → the login screen. */
    private Activity openLogin() {
        GridView grid = (GridView) main.findViewById(R.id.others_gridview);
        // Position 4 of the manage grid is "my account"; getView builds a fresh item view for the
        // click.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        ShadowActivity.IntentForResult started = startedForResult(main);
        loginRequest = lastRequest;
        // BaseFragmentActivity shows the fragment named by this extra.
        assertEquals("com.netease.navigation.module.account.LoginFragment", started.intent.getStringExtra("fragment_class"));
        return Robolectric.buildActivity(BaseFragmentActivity.class, started.intent).setup().get();
    }

    /** The activity the given one started for a result (taken off Robolectric's list of started ones). */
    private ShadowActivity.IntentForResult startedForResult(Activity activity) {
        // Robolectric keeps for-result starts and plain starts in separate lists, so the same
        // intent is also taken off the plain list; a later next() then sees only later starts.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        assertEquals(started.intent, next(activity));
        lastRequest = started.requestCode;
        return started;
    }

    private static void submitLogin(Activity login, String user, String password) {
        ((TextView) login.findViewById(R.id.login_username)).setText(user);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** The login's result goes back to the manage tab, which opens the account screen. */
    private Activity accountInfoAfterLogin(Activity login) {
        // Passes the login's own result code and intent back, as the framework would.
        shadowOf(main).callOnActivityResult(loginRequest, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Intent intent = next(main);
        assertEquals("com.netease.navigation.module.account.AccountInfoFragment", intent.getStringExtra("fragment_class"));
        Activity info = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        ListView list = (ListView) info.findViewById(R.id.unbind_list);
        // Waits until all four account rows are laid out; clickRow and the switch checks need
        // them.
        assertTrue(Stub.idleUntil(() -> list.getChildCount() == 4, 5000));
        return info;
    }

    private Activity loggedIn(String user, String password) {
        Activity login = openLogin();
        submitLogin(login, user, password);
        assertTrue(Stub.idleUntil(login::isFinishing, 10000));
        return accountInfoAfterLogin(login);
    }

    /** Grid position 0..3 = portal weibo, Sina, Tencent, Renren. */
    private Activity openWeiboLogin(Activity login, int position) {
        GridView grid = (GridView) login.findViewById(R.id.login_grid);
        // Positions 0..3 open the four sign-ins in the grid's order.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return Robolectric.buildActivity(BaseFragmentActivity.class, startedForResult(login).intent).setup().get();
    }

    private static String lastUrl(Activity weibo) {
        WebView web = webView(weibo);
        // Waits up to 40 s of wall time for the first page load; the result is not checked, so a
        // page that never loads returns null.
        Stub.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 10000);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.registerWebview);
    }

    /** The page's redirect reaches the WebView, as when the browser follows it. */
    private static void weiboClient(Activity weibo, String url) {
        WebView web = webView(weibo);
        // Calls the client directly, with the same effect as the WebView following the redirect.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** The user fills in and sends a page's form: the address the answer redirects to. */
    public static String submit(String pageUrl, String form) throws Exception {
        // A GET first, which must return 200, so the page exists before the form is sent.
        HttpURLConnection c = (HttpURLConnection) new URL(pageUrl).openConnection();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
        c = (HttpURLConnection) new URL(pageUrl).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Anything other than 302 fails the test.
        assertEquals(302, c.getResponseCode());
        String location = c.getHeaderField("Location");
        c.disconnect();
        return location;
    }

    /** The types the server now holds as bound for the logged-in user. */
    private String boundOnServer() throws Exception {
        // Reads the user info with the cookie the app stored; the keys of rs are the bound types.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/oauthapi13/user/info/2").openConnection();
        c.setRequestProperty("Cookie", prefs.getString("cookie", ""));
        try (InputStream in = c.getInputStream()) {
            JSONObject rs = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("rs");
            List<String> types = new ArrayList<>();
            rs.keys().forEachRemaining(types::add);
            // String sort, so the result is stable, such as [3, 5].
            Collections.sort(types);
            return types.toString();
        }
    }

    /** Clicks the grid item whose view (id) shows text. */
    private static void clickNamed(GridView grid, int id, String text) {
        // Only laid-out children are searched; a cell scrolled out of view is not found.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView view = (TextView) grid.getChildAt(i).findViewById(id);
            if (text.equals(view.getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static void clickRow(Activity info, int row) {
        ListView list = (ListView) info.findViewById(R.id.unbind_list);
        // The row must be laid out, since its child view is passed to the click.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
    }

    private static boolean switchAt(Activity info, int row) {
        ListView list = (ListView) info.findViewById(R.id.unbind_list);
        // A row built fresh from the adapter shows its current data even when the list has not
        // redrawn yet.
        View shown = list.getAdapter().getView(row, null, list);
        return ((CheckBox) shown.findViewById(R.id.unbind_switch)).isChecked();
    }

    private static void assertSwitches(Activity info, boolean... on) {
        for (int i = 0; i < on.length; i++) {
            // The row index is in the message, so a failure names the mismatched switch.
            assertEquals("row " + i, on[i], switchAt(info, i));
        }
    }

    private static Intent next(Activity activity) {
        // Takes the next plain start off Robolectric's list; none fails the test.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Map<String, String> last(String path) {
        List<Map<String, String>> found = Stub.received(path);
        assertFalse("nothing sent to " + path, found.isEmpty());
        // The most recent request to the path, as several tests send the same path more than once.
        return found.get(found.size() - 1);
    }
}
