/*
 * Stand-in server routes (test support, not part of the app) for APK downloads on d.appcenter.example:
 * /dl?sid=..&url=.. (the address the catalogue hands out) and /f/<sid>.apk (the direct address a resumed
 * download asks for). Both serve the same bytes, as long as the app's "ssz": Content-Length always,
 * a Range request gets 206 with exactly that slice. HEAD gives the length alone.
 */
package stubserver;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DownloadRoutes {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    static void register() {
        StubServer.route("d.appcenter.example", "/dl", r -> apk(r, r.param("sid")));
        StubServer.route("d.appcenter.example", "/f/*",
                r -> apk(r, r.path.replaceFirst("^/f/", "").replaceFirst("\\.apk$", "")));
    }

    static StubServer.Response apk(StubServer.Request request, String sid) throws Exception {
        JSONObject app = Catalogue.app(sid);
        if (app == null) {
            return StubServer.Response.status(404);
        }
        return serve(request, bytes(sid, app.getInt("ssz")));
    }

    /** An APK answer: the whole file, or the asked Range as 206; HEAD gives the length alone. */
    static StubServer.Response serve(StubServer.Request request, byte[] all) {
        String range = request.header("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches()) {
            int start = Integer.parseInt(m.group(1));
            int end = m.group(2).isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(m.group(2)), all.length - 1);
            if (start > end) {
                return StubServer.Response.status(416);
            }
            return new StubServer.Response(206, Arrays.copyOfRange(all, start, end + 1),
                    "application/vnd.android.package-archive")
                    .header("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
        }
        StubServer.Response resp = new StubServer.Response(200, all, "application/vnd.android.package-archive");
        return "HEAD".equals(request.method) ? resp.header("Content-Length", String.valueOf(all.length)) : resp;
    }

    /** The APK's bytes: the same for the same app at every request, so resumed parts fit together. */
    static byte[] bytes(String sid, int size) {
        // The bytes are a pattern built from the sid's hash and the byte index, not a package
        // file, whereas the real download server sends the app's actual APK; lengths, ranges and
        // resumed parts still line up, but what is downloaded cannot be installed.
        byte[] b = new byte[size];
        int seed = sid.hashCode();
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (seed + i * 31 + (i >> 8));
        }
        return b;
    }

    private DownloadRoutes() {
    }
}
