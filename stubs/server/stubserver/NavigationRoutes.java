/*
 * Stand-in server routes (test support, not part of the app) for the desktop, computed from the categories and apps
 * of data/catalogue.json and from the packages the app says are installed (m.portal.example, POST, fields in `data`):
 *   /api/android2/index/navigation     imei, packages                 one object per category: {fid, fn, type, list[, lastpage,
 *                                       lastsid]}. A category lists its installed apps (install 1) and its first
 *                                       RECOMMENDED apps not installed (install 0), with lastpage 1 and lastsid = the last of
 *                                       those; the root category (type 0) lists the installed packages the catalogue does
 *                                       not know, each a tile of its own.
 *   /api/android2/index/recommendmore  imei, packages, pagesize, fid, lastpage, lastsid
 *                                       the apps of fid (the root or none: every category) not installed, by sid, after lastsid:
 *                                       {lastpage: lastpage+1, lastsid: last sid given, list}
 *   /api/android2/index/recommend      ftype 2, size: [{list}] the best-rated apps not installed;
 *                                       ftype 1, fids (;-joined), size: [{fid, fn, lastpage, lastsid, list}] per known fid
 *   /api/android2/index/classify       packages: [{fid, fn, packagename}] (no fid for a package the catalogue does not know)
 *   /api/android2/index/installed      packages: {"status":1}
 *   /api/android2/index/ignorerecommend sids (;-joined): {"status":1}; those apps are no longer recommended to that imei
 *   /api/software2/getlistbyschemesrom/2 schemes (comma-separated, not encrypted): the catalogue's release of each known
 *                                       package [{sc, id, n, i, vc, svs, vs, si, hs, rc, s, ab, du}] (update list and
 *                                       NavigationSync.updateAppInfo)
 * Backup and recover are in ManageRoutes.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class NavigationRoutes {
    private static final String HOST = "m.portal.example";
    private static final String INDEX = "/api/android2/index/";
    /** how many apps not installed a category of the navigation recommends */
    static final int RECOMMENDED = 4;
    /** imei -> the sids it asked to stop recommending */
    private static final Map<String, Set<String>> ignored = new HashMap<>();

    static void register() {
        StubServer.route(HOST, INDEX + "navigation", NavigationRoutes::navigation);
        StubServer.route(HOST, INDEX + "recommendmore", NavigationRoutes::recommendMore);
        StubServer.route(HOST, INDEX + "recommend", NavigationRoutes::recommend);
        StubServer.route(HOST, INDEX + "classify", NavigationRoutes::classify);
        StubServer.route(HOST, INDEX + "installed", r -> status(true));
        StubServer.route(HOST, INDEX + "ignorerecommend", NavigationRoutes::ignore);
        StubServer.route(HOST, "/api/software2/getlistbyschemesrom/2", NavigationRoutes::releases);
    }

    private static StubServer.Response status(boolean ok) throws Exception {
        return StubServer.Response.json(new JSONObject().put("status", ok ? 1 : 0));
    }

    private static Set<String> installed(StubServer.Request r) {
        return new HashSet<>(Arrays.asList(r.param("packages", "").split(";")));
    }

    private static synchronized Set<String> ignoredBy(StubServer.Request r) {
        return ignored.computeIfAbsent(r.param("imei", ""), k -> new HashSet<>());
    }

    private static JSONArray categories() throws Exception {
        return Catalogue.data().getJSONArray("categories");
    }

    private static JSONObject category(int fid) throws Exception {
        JSONArray all = categories();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("fid") == fid) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** The apps not installed and not ignored, of fid (of every category for the root, -1 or an unknown fid), by sid. */
    private static List<JSONObject> recommendable(StubServer.Request r, int fid) throws Exception {
        JSONObject c = category(fid);
        boolean all = c == null || c.getInt("type") == 0;
        Set<String> installed = installed(r);
        Set<String> ignoredSids = ignoredBy(r);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject app : Catalogue.apps()) {
            if ((all || app.getInt("fid") == fid) && !installed.contains(app.getString("ssch"))
                    && !ignoredSids.contains(app.getString("sid"))) {
                list.add(app);
            }
        }
        list.sort(Comparator.comparingInt(a -> Integer.parseInt(a.optString("sid"))));
        return list;
    }

    private static JSONObject item(JSONObject app, int install) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : new String[] {"sid", "sn", "ssz", "ssch", "sdlu", "rcmdrs", "ssco", "sscoct", "svscd", "sicn"}) {
            o.put(k, app.get(k));
        }
        return o.put("install", install);
    }

    static StubServer.Response navigation(StubServer.Request r) throws Exception {
        Set<String> installed = installed(r);
        Set<String> known = new HashSet<>();
        for (JSONObject app : Catalogue.apps()) {
            known.add(app.getString("ssch"));
        }
        JSONArray out = new JSONArray();
        JSONArray cats = categories();
        for (int i = 0; i < cats.length(); i++) {
            JSONObject c = cats.getJSONObject(i);
            int fid = c.getInt("fid");
            JSONArray list = new JSONArray();
            JSONObject cat = new JSONObject().put("fid", fid).put("fn", c.getString("fn")).put("type", c.getInt("type"));
            if (c.getInt("type") == 0) {
                for (String pkg : r.param("packages", "").split(";")) {
                    if (!pkg.isEmpty() && !known.contains(pkg)) {
                        list.put(new JSONObject().put("sid", "").put("sn", pkg).put("ssch", pkg).put("install", 1));
                    }
                }
            } else {
                for (JSONObject app : Catalogue.apps()) {
                    if (app.getInt("fid") == fid && installed.contains(app.getString("ssch"))) {
                        list.put(item(app, 1));
                    }
                }
                List<JSONObject> more = recommendable(r, fid);
                for (int j = 0; j < more.size() && j < RECOMMENDED; j++) {
                    list.put(item(more.get(j), 0));
                    cat.put("lastpage", 1).put("lastsid", more.get(j).getInt("sid"));
                }
            }
            out.put(cat.put("list", list));
        }
        return StubServer.Response.json(out);
    }

    static StubServer.Response recommendMore(StubServer.Request r) throws Exception {
        int lastpage = r.intParam("lastpage", 0);
        int lastsid = r.intParam("lastsid", 0);
        int pagesize = r.intParam("pagesize", 28);
        JSONArray list = new JSONArray();
        int last = lastsid;
        for (JSONObject app : recommendable(r, r.intParam("fid", -1))) {
            if (app.getInt("sid") > lastsid && list.length() < pagesize) {
                list.put(item(app, 0));
                last = app.getInt("sid");
            }
        }
        return StubServer.Response.json(new JSONObject().put("lastpage", lastpage + 1).put("lastsid", last).put("list", list));
    }

    static StubServer.Response recommend(StubServer.Request r) throws Exception {
        int size = r.intParam("size", 9);
        JSONArray out = new JSONArray();
        if ("1".equals(r.param("ftype"))) {
            for (String f : r.param("fids", "").split(";")) {
                if (f.isEmpty() || category(Integer.parseInt(f)) == null) {
                    continue;
                }
                int fid = Integer.parseInt(f);
                JSONObject cat = new JSONObject().put("fid", fid).put("fn", category(fid).getString("fn"));
                JSONArray list = new JSONArray();
                for (JSONObject app : recommendable(r, fid)) {
                    if (list.length() < size) {
                        list.put(item(app, 0));
                        cat.put("lastpage", 1).put("lastsid", app.getInt("sid"));
                    }
                }
                out.put(cat.put("list", list));
            }
        } else {
            List<JSONObject> best = recommendable(r, -1);
            best.sort(Comparator.comparingInt((JSONObject a) -> a.optInt("ssco")).reversed());
            JSONArray list = new JSONArray();
            for (int i = 0; i < best.size() && i < size; i++) {
                list.put(item(best.get(i), 0));
            }
            out.put(new JSONObject().put("list", list));
        }
        return StubServer.Response.json(out);
    }

    static StubServer.Response classify(StubServer.Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (String pkg : r.param("packages", "").split(";")) {
            if (pkg.isEmpty()) {
                continue;
            }
            JSONObject o = new JSONObject().put("packagename", pkg);
            JSONObject app = Catalogue.appByPackage(pkg);
            if (app != null) {
                o.put("fid", app.getInt("fid")).put("fn", category(app.getInt("fid")).getString("fn"));
            }
            out.put(o);
        }
        return StubServer.Response.json(out);
    }

    static StubServer.Response ignore(StubServer.Request r) throws Exception {
        String sids = r.param("sids", "");
        synchronized (NavigationRoutes.class) {
            for (String sid : sids.split(";")) {
                if (!sid.isEmpty()) {
                    ignoredBy(r).add(sid);
                }
            }
        }
        return status(!sids.isEmpty());
    }

    static StubServer.Response releases(StubServer.Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (String pkg : r.param("schemes", "").split(",")) {
            JSONObject app = pkg.isEmpty() ? null : Catalogue.appByPackage(pkg);
            if (app == null) {
                continue;
            }
            out.put(new JSONObject().put("sc", pkg).put("id", app.getString("sid")).put("n", app.getString("sn"))
                    .put("i", app.getString("sicn")).put("vc", String.valueOf(app.getInt("svscd")))
                    .put("svs", app.getString("svs")).put("vs", app.getString("svs")).put("si", app.getLong("ssz"))
                    .put("hs", app.getString("shsz")).put("rc", app.optInt("sscoct")).put("s", app.getInt("ssco"))
                    .put("ab", app.optString("sabtr")).put("du", app.getString("sdlu")));
        }
        return StubServer.Response.json(out);
    }

    private NavigationRoutes() {
    }
}
