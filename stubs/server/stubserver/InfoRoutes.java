/*
 * Stand-in server routes (test support, not part of the app) for the news tab: column list, article lists, article pages, article comments.
 * Everything is computed from stubs/server/data/news.json (columns, articles, seeded comments) and the catalogue
 * (apps of topic rows and article app cards); comments the app posts are kept in memory and listed first.
 *
 *   m.navportal.example /android/info/infonav.json          [{"<column title>":"<column id>"}, ...]
 *   c.newsfeed.example  /nc/article/list/<id>/<start>-<n>.html  {"<id>":[{docid,title,digest,imgsrc[,applist]}]},
 *                                                           n items from start; [] past the end
 *   c.3g.portal.example /nc/article/<docid>/full.html        {"<docid>":{body,title,replyCount,ptime,source,replyBoard,
 *                                                           hasNext,img,link,apps,relative}}; {} for an unknown docid
 *                       /nc/article/<docid>/tail.html        the article's tail part, same shape; {} when it has none
 *   m.portal.example    /api/infoCmt/getInfoCmtCt idocId     {"ttct":n}
 *                       /api/infoCmt/getInfoCmt idocId,pagesize[,minTime,minComid]
 *                                                           {"icList":[...]} newest first; after the cursor when given
 *                       POST /api/infoCmt/postInfoCmt idocId,idocName,idoc3wUrl,icont,platform
 *                                                           signed-in session cookie: stored, {"status":"success"};
 *                                                           else {"status":"fail"}
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class InfoRoutes {
    private static final Pattern LIST = Pattern.compile("^/nc/article/list/([^/]+)/(\\d+)-(\\d+)\\.html$");
    private static final Pattern ARTICLE = Pattern.compile("^/nc/article/([^/]+)/(full|tail)\\.html$");

    private static JSONObject data;
    /** docid -> comments, newest first (seeded, then what the app posted in front) */
    private static Map<String, List<JSONObject>> comments;
    private static long nextId = 800001;

    static void register() {
        StubServer.route("m.navportal.example", "/android/info/infonav.json", InfoRoutes::columns);
        StubServer.route("c.newsfeed.example", "/nc/article/list/*", InfoRoutes::list);
        StubServer.route("c.3g.portal.example", "/nc/article/*", InfoRoutes::article);
        StubServer.route("m.portal.example", "/api/infoCmt/getInfoCmtCt", InfoRoutes::count);
        StubServer.route("m.portal.example", "/api/infoCmt/getInfoCmt", InfoRoutes::commentList);
        StubServer.route("m.portal.example", "/api/infoCmt/postInfoCmt", InfoRoutes::post);
    }

    private static synchronized JSONObject data() throws Exception {
        if (data == null) {
            data = new JSONObject(StubServer.readData("news.json"));
            comments = new HashMap<>();
            JSONObject seeded = data.getJSONObject("comments");
            for (String docid : seeded.keySet()) {
                List<JSONObject> list = new ArrayList<>();
                JSONArray all = seeded.getJSONArray(docid);
                for (int i = 0; i < all.length(); i++) {
                    list.add(all.getJSONObject(i));
                }
                comments.put(docid, list);
            }
        }
        return data;
    }

    private static synchronized List<JSONObject> commentsOf(String docid) throws Exception {
        data();
        return comments.computeIfAbsent(docid == null ? "" : docid, k -> new ArrayList<>());
    }

    static StubServer.Response columns(StubServer.Request r) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray columns = data().getJSONArray("columns");
        for (int i = 0; i < columns.length(); i++) {
            JSONObject c = columns.getJSONObject(i);
            out.put(new JSONObject().put(c.getString("title"), c.getString("id")));
        }
        return StubServer.Response.json(out);
    }

    static StubServer.Response list(StubServer.Request r) throws Exception {
        Matcher m = LIST.matcher(r.path);
        if (!m.matches()) {
            return StubServer.Response.status(404);
        }
        JSONObject column = column(m.group(1));
        if (column == null) {
            return StubServer.Response.status(404);
        }
        JSONArray articles = column.getJSONArray("articles");
        int start = Integer.parseInt(m.group(2));
        int end = Math.min(articles.length(), start + Integer.parseInt(m.group(3)));
        JSONArray page = new JSONArray();
        for (int i = start; i < end; i++) {
            JSONObject a = articles.getJSONObject(i);
            JSONObject item = new JSONObject().put("docid", a.getString("docid")).put("title", a.getString("title"))
                    .put("digest", a.getString("digest")).put("imgsrc", a.getString("imgsrc"));
            if (a.has("applist")) {
                JSONArray apps = new JSONArray();
                JSONArray sids = a.getJSONArray("applist");
                for (int k = 0; k < sids.length(); k++) {
                    JSONObject app = Catalogue.app(sids.getString(k));
                    apps.put(new JSONObject().put("appid", app.getString("sid")).put("name", app.getString("sn"))
                            .put("abstracts", app.getString("sitrd")).put("icon", app.getString("sicn")));
                }
                item.put("applist", apps);
            }
            page.put(item);
        }
        return StubServer.Response.json(new JSONObject().put(m.group(1), page));
    }

    private static JSONObject column(String id) throws Exception {
        JSONArray columns = data().getJSONArray("columns");
        for (int i = 0; i < columns.length(); i++) {
            if (columns.getJSONObject(i).getString("id").equals(id)) {
                return columns.getJSONObject(i);
            }
        }
        return null;
    }

    static StubServer.Response article(StubServer.Request r) throws Exception {
        Matcher m = ARTICLE.matcher(r.path);
        if (!m.matches()) {
            return StubServer.Response.status(404);
        }
        String docid = m.group(1);
        JSONObject articles = data().getJSONObject("articles");
        JSONObject a = articles.optJSONObject(docid);
        JSONObject out = new JSONObject();
        if (a == null) {
            return StubServer.Response.json(out);
        }
        if ("full".equals(m.group(2))) {
            JSONObject page = part(a).put("title", a.getString("title")).put("ptime", a.getString("ptime"))
                    .put("source", a.getString("source")).put("replyBoard", a.getString("replyBoard"))
                    .put("replyCount", commentsOf(docid).size()).put("hasNext", a.has("tail"))
                    .put("relative", relative(docid));
            out.put(docid, page);
        } else if (a.has("tail")) {
            out.put(docid, part(a.getJSONObject("tail")).put("hasNext", false));
        }
        return StubServer.Response.json(out);
    }

    /** body, img, link and apps of one part; app cards are filled from the catalogue. */
    private static JSONObject part(JSONObject a) throws Exception {
        JSONObject p = new JSONObject().put("body", a.getString("body"));
        for (String key : new String[] {"img", "link"}) {
            if (a.has(key)) {
                p.put(key, a.getJSONArray(key));
            }
        }
        if (a.has("apps")) {
            JSONArray apps = new JSONArray();
            JSONArray refs = a.getJSONArray("apps");
            for (int i = 0; i < refs.length(); i++) {
                JSONObject app = Catalogue.app(refs.getJSONObject(i).getString("sid"));
                apps.put(new JSONObject().put("ref", refs.getJSONObject(i).getString("ref"))
                        .put("appid", app.getString("sid")).put("name", app.getString("sn"))
                        .put("abstracts", app.getString("sitrd")).put("icon", app.getString("sicn")));
            }
            p.put("apps", apps);
        }
        return p;
    }

    /** The other articles of the same column, up to 3. */
    private static JSONArray relative(String docid) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray columns = data().getJSONArray("columns");
        for (int i = 0; i < columns.length(); i++) {
            JSONArray articles = columns.getJSONObject(i).getJSONArray("articles");
            boolean here = false;
            for (int k = 0; k < articles.length(); k++) {
                here |= articles.getJSONObject(k).getString("docid").equals(docid);
            }
            for (int k = 0; here && k < articles.length() && out.length() < 3; k++) {
                JSONObject a = articles.getJSONObject(k);
                if (!a.getString("docid").equals(docid)) {
                    out.put(new JSONObject().put("id", a.getString("docid")).put("title", a.getString("title"))
                            .put("type", "doc").put("href", "http://3g.portal.example/doc/" + a.getString("docid")));
                }
            }
        }
        return out;
    }

    static synchronized StubServer.Response count(StubServer.Request r) throws Exception {
        return StubServer.Response.json(new JSONObject().put("ttct", commentsOf(r.param("idocId")).size()));
    }

    static synchronized StubServer.Response commentList(StubServer.Request r) throws Exception {
        List<JSONObject> all = commentsOf(r.param("idocId"));
        int size = r.intParam("pagesize", 20);
        String minTime = r.param("minTime", "");
        String minComid = r.param("minComid", "");
        int from = 0;
        if (!minTime.isEmpty() && !minComid.isEmpty()) {
            // the page after the comment the app last has: the cursor is that comment's time and id
            from = all.size();
            for (int i = 0; i < all.size(); i++) {
                JSONObject c = all.get(i);
                if (c.getString("iid").equals(minComid) && String.valueOf(c.getLong("ict")).equals(minTime)) {
                    from = i + 1;
                    break;
                }
            }
        }
        JSONArray page = new JSONArray();
        for (int i = from; i < all.size() && i < from + size; i++) {
            JSONObject c = all.get(i);
            page.put(new JSONObject().put("idocId", r.param("idocId")).put("iid", c.getString("iid"))
                    .put("un", c.get("un")).put("iuid", c.getString("iuid"))
                    .put("upic", c.getString("upic")).put("icont", c.getString("icont")).put("ict", c.getLong("ict")));
        }
        return StubServer.Response.json(new JSONObject().put("icList", page));
    }

    static synchronized StubServer.Response post(StubServer.Request r) throws Exception {
        String user = AccountRoutes.userOf(r);
        String text = r.param("icont", "");
        if (user == null || text.isEmpty() || data().getJSONObject("articles").optJSONObject(r.param("idocId", "")) == null) {
            return StubServer.Response.json(new JSONObject().put("status", "fail"));
        }
        JSONObject c = new JSONObject().put("iid", String.valueOf(nextId++)).put("un", nickname(user)).put("iuid", user)
                .put("upic", "").put("icont", text).put("ict", System.currentTimeMillis());
        commentsOf(r.param("idocId")).add(0, c);
        return StubServer.Response.json(new JSONObject().put("status", "success"));
    }

    private static String nickname(String username) throws Exception {
        JSONArray users = new JSONObject(StubServer.readData("accounts.json")).getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("username").equalsIgnoreCase(username)) {
                return users.getJSONObject(i).getString("nickname");
            }
        }
        return username;
    }

    private InfoRoutes() {
    }
}
