/*
 * Stand-in server routes (test support, not part of the app) for search on m.portal.example:
 *   /api/android2/search/top      size                       the catalogue's hot words: [{"query"}]
 *   /api/android2/search/suggest  query, size                names of the catalogue apps that match: [{"sn"}]
 *   /api/android2/search/list     data = encrypted query (URL-encoded), page (1-based), pageSize, imei,
 *                                 packages (";"-joined, first page only)
 *                                 {"list":[{sid,sn,svscd,ssz,sicn,ssch}]}: the matching apps, paged
 * A name matches when it contains the query, or its pinyin or pinyin initials start with it (any case).
 * The list leaves out the installed matches the app shows itself: the packages it sends with the first
 * page are kept per device and query, so later pages (sent without them) keep the same order.
 */
package stubserver;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SearchRoutes {
    private static final String HOST = "m.portal.example";
    /** imei + "|" + query -> the packages the app showed as installed with the first page */
    private static final Map<String, List<String>> shownInstalled = new HashMap<>();

    static void register() {
        StubServer.route(HOST, "/api/android2/search/top", SearchRoutes::top);
        StubServer.route(HOST, "/api/android2/search/suggest", SearchRoutes::suggest);
        StubServer.route(HOST, "/api/android2/search/list", SearchRoutes::list);
    }

    static StubServer.Response top(StubServer.Request r) throws Exception {
        JSONArray words = Catalogue.data().getJSONArray("hotwords");
        JSONArray out = new JSONArray();
        for (int i = 0; i < words.length() && i < r.intParam("size", 28); i++) {
            out.put(new JSONObject().put("query", words.getString(i)));
        }
        return StubServer.Response.json(out);
    }

    static StubServer.Response suggest(StubServer.Request r) throws Exception {
        String query = r.param("query", "").trim();
        JSONArray out = new JSONArray();
        for (JSONObject app : Catalogue.apps()) {
            if (!query.isEmpty() && out.length() < r.intParam("size", 28) && matches(app.getString("sn"), query)) {
                out.put(new JSONObject().put("sn", app.getString("sn")));
            }
        }
        return StubServer.Response.json(out);
    }

    static StubServer.Response list(StubServer.Request r) throws Exception {
        String query = URLDecoder.decode(r.param("query", ""), "UTF-8").trim();
        int page = r.intParam("page", 1);
        int pageSize = r.intParam("pageSize", 28);
        String key = r.param("imei", "") + "|" + query;
        List<String> installed;
        synchronized (shownInstalled) {
            if (page == 1) {
                shownInstalled.put(key, Arrays.asList(r.param("packages", "").split(";")));
            }
            installed = shownInstalled.getOrDefault(key, new ArrayList<>());
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject app : Catalogue.apps()) {
            if (!query.isEmpty() && matches(app.getString("sn"), query) && !installed.contains(app.getString("ssch"))) {
                found.add(app);
            }
        }
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * pageSize; i >= 0 && i < found.size() && i < page * pageSize; i++) {
            JSONObject app = found.get(i);
            JSONObject row = new JSONObject();
            for (String k : new String[] {"sid", "sn", "svscd", "ssz", "sicn", "ssch"}) {
                row.put(k, app.get(k));
            }
            out.put(row);
        }
        return StubServer.Response.json(new JSONObject().put("list", out));
    }

    static boolean matches(String name, String query) throws Exception {
        String q = query.toLowerCase(Locale.ROOT);
        if (name.toLowerCase(Locale.ROOT).contains(q)) {
            return true;
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder full = new StringBuilder();
        StringBuilder initials = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            String part = readings != null && readings.length > 0 ? readings[0] : String.valueOf(c).toLowerCase(Locale.ROOT);
            full.append(part);
            initials.append(part.charAt(0));
        }
        return full.toString().startsWith(q) || initials.toString().startsWith(q);
    }

    private SearchRoutes() {
    }
}
