/*
 * Stand-in server routes (test support, not part of the app) for the manage tab and settings:
 *   m.portal.example/api/update/appbox_android.json   the newest release of the app itself in data/appbox.json: {vc, vn, u}
 *   m.portal.example/api/update/dl?vc=..&url=..,
 *   m.portal.example/api/update/navigation_<vc>.apk    that release's APK (same bytes at both; Range gives 206, HEAD the length)
 *   push.example/push/appguide/?lastappid=..          the next push after lastappid, one a poll (pushes: the catalogue's apps by
 *                                                      publish date and the news data's articles by time, oldest first); with
 *                                                      no or an unknown lastappid the newest one; none once the client has it.
 *                                                      {"pushresult":[{id:"<type>_<realId>", type, content}]}
 *   m.portal.example/api/android2/index/backup        multipart part "file", kept per signed-in account: {"status":1}, 0 when
 *                                                      the login cookie signs in no one
 *   m.portal.example/api/android2/index/recover       the address (text) of the file kept for that account, "" if none; the
 *                                                      address hands the file back to the same account
 * Everything sent is kept in memory.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ManageRoutes {
    private static final String HOST = "m.portal.example";
    /** account -> the desktop file it last backed up */
    private static final Map<String, byte[]> backups = new HashMap<>();
    /** address token -> account, one token per recover */
    private static final Map<String, String> recoverTokens = new HashMap<>();
    private static int nextToken = 1;

    static void register() {
        StubServer.route(HOST, "/api/update/appbox_android.json", ManageRoutes::appbox);
        StubServer.route(HOST, "/api/update/dl", r -> apk(r, r.param("vc")));
        StubServer.route(HOST, "/api/update/navigation_*",
                r -> apk(r, r.path.replaceFirst("^.*navigation_", "").replaceFirst("\\.apk$", "")));
        StubServer.route("push.example", "/push/appguide/", ManageRoutes::appguide);
        StubServer.route(HOST, "/api/android2/index/backup", ManageRoutes::backup);
        StubServer.route(HOST, "/api/android2/index/recover", ManageRoutes::recover);
        StubServer.route(HOST, "/api/android2/index/backupfile", ManageRoutes::backupFile);
    }

    private static JSONObject newestRelease() throws Exception {
        JSONArray releases = new JSONObject(StubServer.readData("appbox.json")).getJSONArray("releases");
        JSONObject newest = releases.getJSONObject(0);
        for (int i = 1; i < releases.length(); i++) {
            if (releases.getJSONObject(i).getInt("vc") > newest.getInt("vc")) {
                newest = releases.getJSONObject(i);
            }
        }
        return newest;
    }

    private static JSONObject release(String vc) throws Exception {
        JSONArray releases = new JSONObject(StubServer.readData("appbox.json")).getJSONArray("releases");
        for (int i = 0; i < releases.length(); i++) {
            if (String.valueOf(releases.getJSONObject(i).getInt("vc")).equals(vc)) {
                return releases.getJSONObject(i);
            }
        }
        return null;
    }

    static StubServer.Response appbox(StubServer.Request r) throws Exception {
        JSONObject newest = newestRelease();
        int vc = newest.getInt("vc");
        String direct = "http://" + HOST + "/api/update/navigation_" + vc + ".apk";
        String u = "http://" + HOST + "/api/update/dl?vc=" + vc + "&url=" + URLEncoder.encode(direct, "UTF-8");
        return StubServer.Response.json(new JSONObject().put("vc", String.valueOf(vc))
                .put("vn", newest.getString("vn")).put("u", u));
    }

    static StubServer.Response apk(StubServer.Request r, String vc) throws Exception {
        JSONObject release = vc == null ? null : release(vc);
        if (release == null) {
            return StubServer.Response.status(404);
        }
        return DownloadRoutes.serve(r, DownloadRoutes.bytes("navigation_" + vc, release.getInt("ssz")));
    }

    /** Every push the server has, oldest first: each app by its publish date, each article by its time. */
    static List<JSONObject> pushes() throws Exception {
        List<Object[]> dated = new ArrayList<>();
        for (JSONObject app : Catalogue.apps()) {
            JSONObject push = new JSONObject().put("id", "soft_" + app.getString("sid")).put("type", "soft")
                    .put("content", app.getString("sn") + "：" + app.optString("sitrd", ""));
            dated.add(new Object[] {app.optString("spblt", ""), push});
        }
        for (JSONObject article : articles()) {
            JSONObject push = new JSONObject().put("id", "news_" + article.getString("docid")).put("type", "news")
                    .put("content", article.getString("title"));
            dated.add(new Object[] {article.optString("ptime", ""), push});
        }
        dated.sort(Comparator.comparing((Object[] d) -> (String) d[0]));
        List<JSONObject> list = new ArrayList<>();
        for (Object[] d : dated) {
            list.add((JSONObject) d[1]);
        }
        return list;
    }

    /** The article pages of the info routes' news data, each with its docid. */
    static List<JSONObject> articles() throws Exception {
        JSONObject pages = new JSONObject(StubServer.readData("news.json")).getJSONObject("articles");
        List<JSONObject> list = new ArrayList<>();
        for (java.util.Iterator<String> ids = pages.keys(); ids.hasNext();) {
            String docid = ids.next();
            list.add(pages.getJSONObject(docid).put("docid", docid));
        }
        return list;
    }

    static StubServer.Response appguide(StubServer.Request r) throws Exception {
        List<JSONObject> all = pushes();
        String last = r.param("lastappid", "");
        int from = all.size() - 1;
        for (int i = 0; i < all.size(); i++) {
            JSONObject push = all.get(i);
            if ((push.getString("id") + "_" + push.getString("type")).equals(last)) {
                from = i + 1;
            }
        }
        JSONArray result = new JSONArray();
        if (from < all.size()) {
            result.put(all.get(from));
        }
        return StubServer.Response.json(new JSONObject().put("pushresult", result));
    }

    static synchronized StubServer.Response backup(StubServer.Request r) throws Exception {
        String login = AccountRoutes.userOf(r);
        byte[] file = r.parts.get("file");
        if (login == null || file == null || file.length == 0) {
            return StubServer.Response.json(new JSONObject().put("status", 0));
        }
        backups.put(login, file);
        return StubServer.Response.json(new JSONObject().put("status", 1));
    }

    static synchronized StubServer.Response recover(StubServer.Request r) {
        String login = AccountRoutes.userOf(r);
        if (login == null || !backups.containsKey(login)) {
            return StubServer.Response.text("");
        }
        String token = String.valueOf(nextToken++);
        recoverTokens.put(token, login);
        return StubServer.Response.text("https://" + HOST + "/api/android2/index/backupfile?id=" + token);
    }

    static synchronized StubServer.Response backupFile(StubServer.Request r) {
        String login = recoverTokens.get(r.param("id", ""));
        if (login == null || !login.equals(AccountRoutes.userOf(r))) {
            return StubServer.Response.status(404);
        }
        return new StubServer.Response(200, backups.get(login), "text/plain; charset=utf-8");
    }

    private ManageRoutes() {
    }
}
