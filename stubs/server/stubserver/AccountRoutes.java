/*
 * Stand-in server routes (test support, not part of the app) for account: password login, the register
 * page, weibo token login, bound share accounts (check, bind, unbind, chosen nickname and head image),
 * user stats, and the weibo OAuth pages (OAuth 2.0 implicit grant for types 1/3/5, Tencent weibo's
 * OAuth 1.0 with HMAC-SHA1 for type 4). Sign-in is a plain stand-in: it accepts the accounts in
 * stubs/server/data/accounts.json and refuses others. Everything changes only in memory.
 *
 *   reg.portal.example  POST /login username,password      200 + Set-Cookie SESS, or 401
 *                       /reg/reg_mob2.jsp                  form; POST adds a user, 302 to /reg/regok.jsp?username=
 *   m.portal.example, api.example (same answers on both):
 *     /oauthapi13/login        accesstoken,type            signs in the owner of that weibo account (Set-Cookie)
 *     /oauthapi13/user/info/2                              the user's bound accounts (AllBindUserInfo)
 *     /oauthapi13/check/binded type                        st 11 bound, 10 known but not bound, 0 none; rs {id,un,up}
 *     /oauthapi13/binding/binded ouid                      binds a known account; st 2 + code if another user has it
 *     /oauthapi13/binding/cookie/2 accesstoken,type,force  binds by token; st 3 + code if another user has it
 *     /oauthapi13/unbinding/2  type                        unbinds; the account stays known
 *     /oauthapi13/setln nametype,logotype; /setname type; /setlogo type
 *     /usapi/userinfo/2                                    {userinfo:{replyCount,ownCount,wantCount}}
 *   mobile.example (1), renren.example (3), microblog.example (5): /oauth2/authorize, /oauth/authorize
 *     GET form; POST login,password -> 302 redirect_uri#access_token=..&uid=..; action=cancel -> ?error=access_denied
 *   open.t.qq.com: /cgi-bin/request_token, /cgi-bin/authorize (form; POST -> callback?oauth_token&oauth_verifier),
 *     /cgi-bin/access_token -> oauth_token=<account token>&oauth_token_secret=..&name=..
 * The routes of the app's own services need the session cookie: 401 without it.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class AccountRoutes {
    private static final String SESSION = "SESS";
    private static final SecureRandom random = new SecureRandom();
    private static JSONObject data;
    /** session id -> username */
    private static final Map<String, String> sessions = new HashMap<>();
    /** Tencent request token -> {secret, callback, weibo id once authorised, verifier} */
    private static final Map<String, Map<String, String>> requestTokens = new HashMap<>();

    static void register() {
        StubServer.route("reg.portal.example", "/login", AccountRoutes::login);
        StubServer.route("reg.portal.example", "/reg/reg_mob2.jsp", AccountRoutes::registerPage);
        StubServer.route("reg.portal.example", "/reg/regok.jsp", r -> html("注册成功",
                "<p>" + esc(r.param("username", "")) + " 注册成功</p>"));
        for (String host : new String[] {"m.portal.example", "api.example"}) {
            StubServer.route(host, "/oauthapi13/login", AccountRoutes::tokenLogin);
            StubServer.route(host, "/oauthapi13/user/info/2", r -> signedIn(r, u -> bindInfo(u)));
            StubServer.route(host, "/oauthapi13/check/binded", r -> signedIn(r, u -> checkBinded(u, r)));
            StubServer.route(host, "/oauthapi13/binding/binded", r -> signedIn(r, u -> bindByOuid(u, r)));
            StubServer.route(host, "/oauthapi13/binding/cookie/2", r -> signedIn(r, u -> bindByToken(u, r)));
            StubServer.route(host, "/oauthapi13/unbinding/2", r -> signedIn(r, u -> unbind(u, r)));
            StubServer.route(host, "/oauthapi13/setln", r -> signedIn(r, u -> setln(u, r)));
            StubServer.route(host, "/oauthapi13/setname", r -> signedIn(r, u -> choose(u, r, "nameType")));
            StubServer.route(host, "/oauthapi13/setlogo", r -> signedIn(r, u -> choose(u, r, "logoType")));
        }
        StubServer.route("m.portal.example", "/usapi/userinfo/2", r -> signedIn(r, AccountRoutes::userStats));
        StubServer.route("mobile.example", "/oauth2/authorize", r -> authorize(r, 1));
        StubServer.route("renren.example", "/oauth/authorize", r -> authorize(r, 3));
        StubServer.route("microblog.example", "/oauth2/authorize", r -> authorize(r, 5));
        StubServer.route("open.t.qq.com", "/cgi-bin/request_token", AccountRoutes::requestToken);
        StubServer.route("open.t.qq.com", "/cgi-bin/authorize", AccountRoutes::qqAuthorize);
        StubServer.route("open.t.qq.com", "/cgi-bin/access_token", AccountRoutes::accessToken);
    }

    /** The account name the request's session cookie signed in, or null. For other areas' routes. */
    public static synchronized String userOf(StubServer.Request r) {
        String session = r.cookie(SESSION);
        return session == null ? null : sessions.get(session);
    }

    private interface UserHandler {
        Object handle(JSONObject user) throws Exception;
    }

    private static synchronized StubServer.Response signedIn(StubServer.Request r, UserHandler h) throws Exception {
        String name = userOf(r);
        JSONObject user = name == null ? null : user(name);
        if (user == null) {
            return StubServer.Response.status(401);
        }
        return StubServer.Response.json(h.handle(user));
    }

    // ---- data

    private static JSONObject data() throws Exception {
        if (data == null) {
            data = new JSONObject(StubServer.readData("accounts.json"));
        }
        return data;
    }

    private static JSONObject user(String username) throws Exception {
        JSONArray users = data().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("username").equalsIgnoreCase(username)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject weibo(String key, String value, int type) throws Exception {
        JSONArray all = data().getJSONArray("weibo");
        for (int i = 0; i < all.length(); i++) {
            JSONObject w = all.getJSONObject(i);
            if (w.getString(key).equals(value) && (type == 0 || w.getInt("type") == type)) {
                return w;
            }
        }
        return null;
    }

    private static JSONObject owner(String weiboId) throws Exception {
        JSONArray users = data().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (list(users.getJSONObject(i), "bound").contains(weiboId)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static List<String> list(JSONObject user, String key) throws Exception {
        List<String> ids = new ArrayList<>();
        JSONArray a = user.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) {
            ids.add(a.getString(i));
        }
        return ids;
    }

    /** The user's weibo account of this type from bound or known, or null. */
    private static JSONObject account(JSONObject user, String key, int type) throws Exception {
        for (String id : list(user, key)) {
            JSONObject w = weibo("id", id, type);
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    private static void remove(JSONObject user, String key, String id) throws Exception {
        List<String> ids = list(user, key);
        ids.remove(id);
        user.put(key, new JSONArray(ids));
    }

    private static void add(JSONObject user, String key, String id) throws Exception {
        List<String> ids = list(user, key);
        if (!ids.contains(id)) {
            ids.add(id);
        }
        user.put(key, new JSONArray(ids));
    }

    /** Binds w to user: any other user loses it (it stays known to them), as does the user's old one of the type. */
    private static void bind(JSONObject user, JSONObject w) throws Exception {
        JSONObject other = owner(w.getString("id"));
        if (other != null && other != user) {
            unbindType(other, w.getInt("type"));
        }
        JSONObject old = account(user, "bound", w.getInt("type"));
        if (old != null) {
            unbindType(user, w.getInt("type"));
        }
        remove(user, "known", w.getString("id"));
        add(user, "bound", w.getString("id"));
        if (user.getInt("logoType") == 0) {
            user.put("logoType", w.getInt("type"));
        }
        if (user.getInt("nameType") == 0) {
            user.put("nameType", w.getInt("type"));
        }
    }

    private static boolean unbindType(JSONObject user, int type) throws Exception {
        JSONObject w = account(user, "bound", type);
        if (w == null) {
            return false;
        }
        remove(user, "bound", w.getString("id"));
        add(user, "known", w.getString("id"));
        int first = 0;
        for (String id : list(user, "bound")) {
            first = first == 0 ? weibo("id", id, 0).getInt("type") : first;
        }
        if (user.getInt("logoType") == type) {
            user.put("logoType", first);
        }
        if (user.getInt("nameType") == type) {
            user.put("nameType", first);
        }
        return true;
    }

    // ---- the app's account services

    /** AllBindUserInfo: st, rs {type: {nn, ph, tk}}, ls (head image type), ns (nickname type), un, up. */
    private static JSONObject bindInfo(JSONObject user) throws Exception {
        JSONObject rs = new JSONObject();
        String up = "";
        for (String id : list(user, "bound")) {
            JSONObject w = weibo("id", id, 0);
            rs.put(String.valueOf(w.getInt("type")), new JSONObject().put("nn", w.getString("nickname"))
                    .put("ph", w.getString("head")).put("tk", w.getString("token")));
            if (w.getInt("type") == user.getInt("logoType")) {
                up = w.getString("head");
            }
        }
        return new JSONObject().put("st", 1).put("rs", rs).put("ls", user.getInt("logoType"))
                .put("ns", user.getInt("nameType")).put("un", user.getString("nickname")).put("up", up);
    }

    static synchronized StubServer.Response login(StubServer.Request r) throws Exception {
        String name = r.param("username", "");
        JSONObject user = user(name.contains("@") ? name : name + "@portal.example");
        if (user == null || user.getString("password").isEmpty()
                || !user.getString("password").equals(r.param("password", ""))) {
            return page(401, "用户名或密码错误", "text/plain; charset=utf-8");
        }
        return StubServer.Response.status(200).header("Set-Cookie", newSession(user));
    }

    private static String newSession(JSONObject user) throws Exception {
        String session = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(session, user.getString("username"));
        return SESSION + "=" + session + "; Path=/";
    }

    static synchronized StubServer.Response tokenLogin(StubServer.Request r) throws Exception {
        JSONObject w = weibo("token", r.param("accesstoken", ""), r.intParam("type", -1));
        JSONObject user = w == null ? null : owner(w.getString("id"));
        if (user == null) {
            return StubServer.Response.json(new JSONObject().put("st", 0));
        }
        JSONObject info = bindInfo(user).put("source", user.getInt("source")).put("pass", user.getString("username"));
        return StubServer.Response.json(info).header("Set-Cookie", newSession(user));
    }

    private static JSONObject checkBinded(JSONObject user, StubServer.Request r) throws Exception {
        int type = r.intParam("type", -1);
        JSONObject w = account(user, "bound", type);
        int st = w != null ? 11 : 10;
        if (w == null) {
            w = account(user, "known", type);
        }
        if (w == null) {
            return new JSONObject().put("st", 0);
        }
        return new JSONObject().put("st", st).put("rs", new JSONObject().put("id", w.getString("id"))
                .put("un", w.getString("nickname")).put("up", w.getString("head")));
    }

    private static JSONObject bindByOuid(JSONObject user, StubServer.Request r) throws Exception {
        JSONObject w = weibo("id", r.param("ouid", ""), 0);
        if (w == null) {
            return new JSONObject().put("st", 0);
        }
        JSONObject other = owner(w.getString("id"));
        if (other != null && other != user) {
            return new JSONObject().put("st", 2).put("code", other.getString("nickname"));
        }
        bind(user, w);
        return bindInfo(user);
    }

    private static JSONObject bindByToken(JSONObject user, StubServer.Request r) throws Exception {
        JSONObject w = weibo("token", r.param("accesstoken", ""), r.intParam("type", -1));
        if (w == null) {
            return new JSONObject().put("st", 0);
        }
        JSONObject other = owner(w.getString("id"));
        if (other != null && other != user && r.intParam("force", 0) != 1) {
            return new JSONObject().put("st", 3).put("code", other.getString("nickname"));
        }
        bind(user, w);
        return bindInfo(user);
    }

    private static JSONObject unbind(JSONObject user, StubServer.Request r) throws Exception {
        if (!unbindType(user, r.intParam("type", -1))) {
            return new JSONObject().put("st", 0);
        }
        return bindInfo(user);
    }

    /** A type may be chosen when an account of it is bound; 0 chooses none. */
    private static boolean choosable(JSONObject user, int type) throws Exception {
        return type == 0 || account(user, "bound", type) != null;
    }

    private static JSONObject setln(JSONObject user, StubServer.Request r) throws Exception {
        int name = r.intParam("nametype", -1);
        int logo = r.intParam("logotype", -1);
        if (!choosable(user, name) || !choosable(user, logo)) {
            return new JSONObject().put("st", 0);
        }
        user.put("nameType", name).put("logoType", logo);
        return new JSONObject().put("st", 1).put("rs", new JSONObject().put("n", String.valueOf(name)).put("l", String.valueOf(logo)));
    }

    private static JSONObject choose(JSONObject user, StubServer.Request r, String key) throws Exception {
        int type = r.intParam("type", -1);
        if (type == 0 || !choosable(user, type)) {
            return new JSONObject().put("st", "0");
        }
        user.put(key, type);
        return new JSONObject().put("st", "1");
    }

    private static JSONObject userStats(JSONObject user) throws Exception {
        return new JSONObject().put("state", "1").put("msg", "ok").put("userinfo", new JSONObject()
                .put("replyCount", String.valueOf(user.getInt("replyCount")))
                .put("ownCount", String.valueOf(user.getInt("ownCount")))
                .put("wantCount", String.valueOf(user.getInt("wantCount"))));
    }

    // ---- register page

    static synchronized StubServer.Response registerPage(StubServer.Request r) throws Exception {
        String error = "";
        if ("POST".equals(r.method)) {
            String name = r.param("username", "").trim();
            String full = name.contains("@") ? name : name + "@portal.example";
            String password = r.param("password", "");
            if (name.isEmpty() || password.isEmpty()) {
                error = "请填写用户名和密码";
            } else if (user(full) != null) {
                error = "该用户名已被注册";
            } else {
                data().getJSONArray("users").put(new JSONObject().put("username", full).put("password", password)
                        .put("nickname", name).put("source", 1).put("ownCount", 0).put("wantCount", 0)
                        .put("replyCount", 0).put("bound", new JSONArray()).put("known", new JSONArray())
                        .put("logoType", 0).put("nameType", 0));
                return redirect("https://reg.portal.example/reg/regok.jsp?username=" + URLEncoder.encode(full, "UTF-8"));
            }
        }
        return html("注册", "<p>" + esc(error) + "</p>"
                + "<form method='post' action='/reg/reg_mob2.jsp?product=" + esc(r.param("product", "")) + "'>"
                + "用户名 <input name='username'><br>密码 <input type='password' name='password'><br>"
                + "<input type='submit' value='注册'></form>");
    }

    // ---- OAuth 2.0 pages (types 1, 3, 5)

    static synchronized StubServer.Response authorize(StubServer.Request r, int type) throws Exception {
        String redirect = r.param("redirect_uri", "");
        // response_type is never checked, so any value, or none, gets a token in the fragment. An
        // RFC 6749 server answers a response type it does not support with
        // unsupported_response_type.
        if (app(type, r.param("client_id", "")) == null || redirect.isEmpty()) {
            return html(400, "授权失败", "<p>应用未登记</p>");
        }
        String error = "";
        if ("POST".equals(r.method)) {
            if ("cancel".equals(r.param("action"))) {
                // Here a denial goes to the redirect address as a query after '?'. An OAuth 2.0
                // implicit grant (RFC 6749) returns its error in the fragment instead.
                return redirect(redirect + "?error=access_denied");
            }
            JSONObject w = weibo("login", r.param("login", ""), type);
            if (w != null && w.getString("password").equals(r.param("password", ""))) {
                // The state parameter of the request is not sent back. RFC 6749 requires the
                // authorization server to return it unchanged whenever the client sent one.
                return redirect(redirect + "#access_token=" + URLEncoder.encode(w.getString("token"), "UTF-8")
                        + "&expires_in=86400&uid=" + w.getString("id"));
            }
            error = "帐号或密码错误";
        }
        return html("授权", "<p>" + esc(error) + "</p><form method='post'>"
                + hidden("client_id", r.param("client_id")) + hidden("redirect_uri", redirect)
                + hidden("response_type", r.param("response_type", "token"))
                + "帐号 <input name='login'><br>密码 <input type='password' name='password'><br>"
                + "<button name='action' value='allow'>授权</button> <button name='action' value='cancel'>取消</button></form>");
    }

    private static JSONObject app(int type, String key) throws Exception {
        JSONArray apps = data().getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject a = apps.getJSONObject(i);
            if (a.getInt("type") == type && a.getString("key").equals(key)) {
                return a;
            }
        }
        return null;
    }

    // ---- Tencent weibo OAuth 1.0 (type 4)

    /** Checks the HMAC-SHA1 signature of the request made with the app's secret and tokenSecret. */
    private static boolean signed(StubServer.Request r, String tokenSecret) throws Exception {
        JSONObject app = app(4, r.param("oauth_consumer_key", ""));
        if (app == null || !"HMAC-SHA1".equals(r.param("oauth_signature_method"))) {
            return false;
        }
        // Unlike an RFC 5849 server, nothing here checks oauth_timestamp or oauth_nonce, so the
        // same signed request is accepted again and at any age. The parameters come from a map, so
        // a name sent twice enters the base string once, where the RFC counts each occurrence.
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!e.getKey().equals("oauth_signature")) {
                pairs.add(encode(e.getKey()) + "=" + encode(e.getValue()));
            }
        }
        // Pairs are ordered the same way as OAuthClient.sign orders them, whole encoded name=value
        // strings. The two sides agree even where this differs from the RFC's order by name, then
        // value.
        Collections.sort(pairs);
        String base = r.method + "&" + encode("http://" + r.host + r.path) + "&" + encode(String.join("&", pairs));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((encode(app.getString("secret")) + "&" + encode(tokenSecret)).getBytes("UTF-8"),
                "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8")));
        return expected.equals(r.param("oauth_signature"));
    }

    private static String encode(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    static synchronized StubServer.Response requestToken(StubServer.Request r) throws Exception {
        if (!signed(r, "") || r.param("oauth_callback", "").isEmpty()) {
            return page(401, "invalid signature", "text/plain; charset=utf-8");
        }
        String token = Long.toHexString(random.nextLong());
        Map<String, String> entry = new HashMap<>();
        entry.put("secret", Long.toHexString(random.nextLong()));
        entry.put("callback", r.param("oauth_callback"));
        requestTokens.put(token, entry);
        return StubServer.Response.text("oauth_token=" + token + "&oauth_token_secret=" + entry.get("secret")
                + "&oauth_callback_confirmed=true");
    }

    static synchronized StubServer.Response qqAuthorize(StubServer.Request r) throws Exception {
        String token = r.param("oauth_token", "");
        Map<String, String> entry = requestTokens.get(token);
        if (entry == null) {
            return html(400, "授权失败", "<p>无效的请求</p>");
        }
        String error = "";
        if ("POST".equals(r.method)) {
            JSONObject w = weibo("login", r.param("login", ""), 4);
            if (w != null && w.getString("password").equals(r.param("password", ""))) {
                entry.put("weibo", w.getString("id"));
                entry.put("verifier", String.valueOf(100000 + random.nextInt(900000)));
                return redirect(entry.get("callback") + "?oauth_token=" + token + "&oauth_verifier=" + entry.get("verifier"));
            }
            error = "帐号或密码错误";
        }
        return html("授权", "<p>" + esc(error) + "</p><form method='post'>" + hidden("oauth_token", token)
                + "帐号 <input name='login'><br>密码 <input type='password' name='password'><br>"
                + "<input type='submit' value='授权'></form>");
    }

    static synchronized StubServer.Response accessToken(StubServer.Request r) throws Exception {
        Map<String, String> entry = requestTokens.get(r.param("oauth_token", ""));
        if (entry == null || entry.get("verifier") == null || !signed(r, entry.get("secret"))
                || !entry.get("verifier").equals(r.param("oauth_verifier"))) {
            return page(401, "invalid request", "text/plain; charset=utf-8");
        }
        requestTokens.remove(r.param("oauth_token"));
        JSONObject w = weibo("id", entry.get("weibo"), 4);
        return StubServer.Response.text("oauth_token=" + w.getString("token") + "&oauth_token_secret="
                + w.getString("tokenSecret") + "&name=" + URLEncoder.encode(w.getString("login"), "UTF-8"));
    }

    // ---- pages

    private static String hidden(String name, String value) {
        return "<input type='hidden' name='" + name + "' value='" + esc(value == null ? "" : value) + "'>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    private static StubServer.Response html(String title, String body) {
        return html(200, title, body);
    }

    private static StubServer.Response html(int status, String title, String body) {
        return page(status, "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' "
                + "content='width=device-width'><title>" + title + "</title></head><body>" + body + "</body></html>",
                "text/html; charset=utf-8");
    }

    private static StubServer.Response page(int status, String text, String type) {
        return new StubServer.Response(status, text.getBytes(StandardCharsets.UTF_8), type);
    }

    private static StubServer.Response redirect(String location) {
        return StubServer.Response.status(302).header("Location", location);
    }

    private AccountRoutes() {
    }
}
