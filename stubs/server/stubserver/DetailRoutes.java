/*
 * Stand-in server routes (test support, not part of the app) for the app detail page: app info, comments, upvotes, comment submit (m.appcenter.example).
 * App info comes from the catalogue; comments are seeded from stubs/server/data/detail_comments.json, and what the
 * app posts (comments, scores, upvotes) is kept in memory: posted comments list first, scores move the app's
 * rating (ssco/sscoct), an upvote raises cupnm once per user, and a user's latest comment on an app is handed back
 * to prefill the comment page. A user is the account AccountRoutes signed in
 * with the session cookie the app sends.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class DetailRoutes {
    private static final String HOST = "m.appcenter.example";

    /** sid -> comments, newest first (posted ones are put in front) */
    private static Map<String, List<JSONObject>> comments;
    /** sid -> (user -> score 1..5) */
    private static final Map<String, Map<String, Integer>> scores = new HashMap<>();
    /** cid -> users who upvoted it */
    private static final Map<String, Set<String>> upvoters = new HashMap<>();
    private static long nextCid = 900001;

    static void register() {
        StubServer.route(HOST, "/api/androidsoft/getsoft", DetailRoutes::getSoft);
        StubServer.route(HOST, "/api/adrcmt/getAdrCmt", DetailRoutes::getComments);
        StubServer.route(HOST, "/commentup/adrup", DetailRoutes::upvote);
        StubServer.route(HOST, "/api/adrcmt/doAllOpr", DetailRoutes::post);
        StubServer.route(HOST, "/api/comments/getMyComment/2", DetailRoutes::myComment);
    }

    /** The signed-in user (account name) of the session cookie the app sent, or null. */
    private static String user(StubServer.Request r) {
        return AccountRoutes.userOf(r);
    }

    private static synchronized List<JSONObject> comments(String sid) throws Exception {
        if (comments == null) {
            comments = new HashMap<>();
            JSONObject seed = new JSONObject(StubServer.readData("detail_comments.json"));
            seed.remove("_comment");
            for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONArray arr = seed.getJSONArray(key);
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject c = arr.getJSONObject(i);
                    c.put("csrt", c.getLong("cct"));
                    list.add(c);
                }
                comments.put(key, list);
            }
        }
        return comments.computeIfAbsent(sid, k -> new ArrayList<>());
    }

    /** 3.1: the catalogue entry, with the rating moved by the scores users posted. */
    private static StubServer.Response getSoft(StubServer.Request r) throws Exception {
        JSONObject app = Catalogue.app(r.param("sid", ""));
        if (app == null) {
            return StubServer.Response.status(404);
        }
        synchronized (DetailRoutes.class) {
            Map<String, Integer> posted = scores.get(app.getString("sid"));
            if (posted != null && !posted.isEmpty()) {
                long count = app.getLong("sscoct");
                long sum = app.getLong("ssco") * count;
                for (int s : posted.values()) {
                    sum += s * 20;
                }
                count += posted.size();
                app.put("ssco", Math.round((double) sum / count));
                app.put("sscoct", count);
            }
        }
        return StubServer.Response.json(app);
    }

    /** 3.2: one page, newest first; the next page starts after the (minsort, mincomid) row. */
    private static StubServer.Response getComments(StubServer.Request r) throws Exception {
        String user = user(r);
        int pageSize = r.intParam("pagesize", 20);
        String minSort = r.param("minsort", "");
        String minCid = r.param("mincomid", "");
        JSONArray page = new JSONArray();
        int total;
        synchronized (DetailRoutes.class) {
            List<JSONObject> all = comments(r.param("sid", ""));
            total = all.size();
            int start = 0;
            if (!minSort.isEmpty() && !minCid.isEmpty()) {
                start = all.size();
                for (int i = 0; i < all.size(); i++) {
                    JSONObject c = all.get(i);
                    if (String.valueOf(c.get("csrt")).equals(minSort) && c.getString("cid").equals(minCid)) {
                        start = i + 1;
                        break;
                    }
                }
            }
            for (int i = start; i < all.size() && page.length() < pageSize; i++) {
                JSONObject c = new JSONObject(all.get(i).toString());
                Set<String> up = upvoters.get(c.getString("cid"));
                c.put("isComUped", String.valueOf(user != null && up != null && up.contains(user)));
                page.put(c);
            }
        }
        return StubServer.Response.json(new JSONObject().put("ttct", total).put("hotComments", page));
    }

    /** 3.3: one upvote per user and comment. */
    private static StubServer.Response upvote(StubServer.Request r) throws Exception {
        String user = user(r);
        String cid = r.param("cid", "");
        synchronized (DetailRoutes.class) {
            JSONObject found = null;
            comments("");
            for (List<JSONObject> list : comments.values()) {
                for (JSONObject c : list) {
                    if (c.getString("cid").equals(cid)) {
                        found = c;
                    }
                }
            }
            if (found == null) {
                return StubServer.Response.json(new JSONObject().put("status", "failed").put("msg", "评论不存在"));
            }
            if (user == null) {
                return StubServer.Response.json(new JSONObject().put("status", "failed").put("msg", "请先登录"));
            }
            Set<String> up = upvoters.computeIfAbsent(cid, k -> new HashSet<>());
            if (!up.add(user)) {
                return StubServer.Response.json(new JSONObject().put("status", "failed")
                        .put("cupnm", found.getInt("cupnm")).put("msg", "您已经顶过了"));
            }
            found.put("cupnm", found.getInt("cupnm") + 1);
            return StubServer.Response.json(new JSONObject().put("status", "success")
                    .put("cupnm", found.getInt("cupnm")).put("msg", ""));
        }
    }

    /** The signed-in user's latest comment on the app (appid), or {} when there is none. */
    private static StubServer.Response myComment(StubServer.Request r) throws Exception {
        String user = user(r);
        synchronized (DetailRoutes.class) {
            for (JSONObject c : comments(r.param("appid", ""))) {
                if (c.optString("un").equals(user)) {
                    return StubServer.Response.json(c);
                }
            }
        }
        return StubServer.Response.json(new JSONObject());
    }

    /** 3.4: a comment (origin 1) stores its score and text; a share (origin 5) is not stored. */
    private static StubServer.Response post(StubServer.Request r) throws Exception {
        String user = user(r);
        String sid = r.param("sid", "");
        String text = r.param("ccont", "");
        JSONObject score = new JSONObject();
        JSONObject comment = new JSONObject();
        if (user == null || Catalogue.app(sid) == null) {
            String msg = user == null ? "请先登录" : "应用不存在";
            return StubServer.Response.json(new JSONObject()
                    .put("score", score.put("status", "failed").put("msg", msg))
                    .put("comment", comment.put("status", "failed").put("msg", msg)));
        }
        synchronized (DetailRoutes.class) {
            if ("5".equals(r.param("origin"))) {
                return StubServer.Response.json(new JSONObject()
                        .put("score", score.put("status", "success").put("msg", ""))
                        .put("comment", comment.put("status", "success").put("msg", "")));
            }
            int s = r.intParam("score", 0);
            if (s < 1 || s > 5) {
                score.put("status", "failed").put("msg", "评分无效");
            } else {
                scores.computeIfAbsent(sid, k -> new HashMap<>()).put(user, s);
                score.put("status", "success").put("msg", "");
            }
            if (text.trim().isEmpty()) {
                comment.put("status", "failed").put("msg", "评论内容为空");
            } else {
                long now = System.currentTimeMillis();
                JSONObject c = new JSONObject().put("cid", String.valueOf(nextCid++)).put("un", user)
                        .put("upic", "").put("susco", Math.max(0, Math.min(5, s))).put("cupnm", 0).put("cct", now)
                        .put("csrt", now).put("ccont", text);
                comments(sid).add(0, c);
                comment.put("status", "success").put("msg", "");
            }
        }
        return StubServer.Response.json(new JSONObject().put("score", score).put("comment", comment));
    }

    private DetailRoutes() {
    }
}
