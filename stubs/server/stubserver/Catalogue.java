/*
 * Stand-in server data (test support, not part of the app): the catalogue of apps, categories and hot
 * words in stubs/server/data/catalogue.json, read once, with the fields the server computes per app.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

final class Catalogue {
    private static JSONObject data;

    static synchronized JSONObject data() throws Exception {
        if (data == null) {
            data = new JSONObject(StubServer.readData("catalogue.json"));
        }
        return data;
    }

    static List<JSONObject> apps() throws Exception {
        JSONArray all = data().getJSONArray("apps");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            list.add(withComputed(all.getJSONObject(i)));
        }
        return list;
    }

    static JSONObject app(String sid) throws Exception {
        for (JSONObject app : apps()) {
            if (app.getString("sid").equals(sid)) {
                return app;
            }
        }
        return null;
    }

    static JSONObject appByPackage(String pkg) throws Exception {
        for (JSONObject app : apps()) {
            if (app.getString("ssch").equals(pkg)) {
                return app;
            }
        }
        return null;
    }

    /** The APK address: a resumable form carrying url=<direct address>, as the app's downloader asks. */
    static String downloadUrl(String sid) throws Exception {
        String direct = "http://d.appcenter.example/f/" + sid + ".apk";
        return "http://d.appcenter.example/dl?sid=" + sid + "&url=" + URLEncoder.encode(direct, "UTF-8");
    }

    private static JSONObject withComputed(JSONObject app) throws Exception {
        JSONObject copy = new JSONObject(app.toString());
        copy.put("sdlu", downloadUrl(app.getString("sid")));
        copy.put("shsz", (app.getLong("ssz") / 1024) + "KB");
        copy.put("surl", "http://3g.portal.example/app/" + app.getString("sid"));
        return copy;
    }

    private Catalogue() {
    }
}
