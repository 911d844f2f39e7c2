/*
 * Stand-in server (test support, not part of the app). The servers the app calls can't be had, so this
 * one small server, on 127.0.0.1:80 and, over TLS, on 127.0.0.1:443, answers every host the app names
 * (stubs/hosts maps them here). The TLS key is the one the build makes for those names
 * (target/stub-tls.p12, trusted by the tests' JVM through javax.net.ssl.trustStore). It
 * routes by Host header and path; each area's routes are in the *Routes classes beside this file and
 * compute their answers from stubs/server/data and from what the app sent. It is started once per JVM,
 * by the tests and by the start (through Stub in src/test/java, in the system class loader).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static final Map<String, Handler> routes = new LinkedHashMap<>();
    private static final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;
    private static HttpsServer tls;

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        NavigationRoutes.register();
        InfoRoutes.register();
        DetailRoutes.register();
        SearchRoutes.register();
        DownloadRoutes.register();
        ManageRoutes.register();
        AccountRoutes.register();
        FeedbackRoutes.register();
        ImageRoutes.register();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        tls.setHttpsConfigurator(new HttpsConfigurator(context));
        for (HttpServer s : new HttpServer[] {server, tls}) {
            s.createContext("/", StubServer::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
    }

    /** Stops the server (the tests' unreachable server); start() starts it again. */
    public static synchronized void stop() {
        server.stop(0);
        tls.stop(0);
        server = null;
    }

    /** path ending in '*' matches every path with that prefix; an exact path wins over a prefix. */
    public static void route(String host, String path, Handler handler) {
        routes.put(host + path, handler);
    }

    /** What the app sent: one map per request (host, method, path, query, cookie, params, body). */
    public static List<Map<String, String>> received() {
        return received;
    }

    private static Handler find(String host, String path) {
        Handler h = routes.get(host + path);
        if (h != null) {
            return h;
        }
        String best = null;
        for (String key : routes.keySet()) {
            if (key.endsWith("*") && (host + path).startsWith(key.substring(0, key.length() - 1))
                    && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private static void serve(HttpExchange ex) {
        try {
            Request req = new Request(ex);
            Map<String, String> log = new LinkedHashMap<>(req.params);
            log.put("_host", req.host);
            log.put("_method", req.method);
            log.put("_path", req.path);
            log.put("_query", req.query == null ? "" : req.query);
            log.put("_cookie", req.header("Cookie") == null ? "" : req.header("Cookie"));
            log.put("_range", req.header("Range") == null ? "" : req.header("Range"));
            log.put("_body", new String(req.body, StandardCharsets.UTF_8));
            log.put("_tls", String.valueOf(ex instanceof HttpsExchange));
            received.add(log);
            Handler h = find(req.host, req.path);
            Response resp = h == null ? Response.status(404) : h.handle(req);
            for (Map.Entry<String, String> e : resp.headers.entrySet()) {
                ex.getResponseHeaders().add(e.getKey(), e.getValue());
            }
            boolean head = "HEAD".equals(req.method);
            ex.sendResponseHeaders(resp.status, head ? -1 : (resp.body.length == 0 ? -1 : resp.body.length));
            if (!head && resp.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(resp.body);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final byte[] body;
        /** query, form and decrypted `data` fields, by name */
        public final Map<String, String> params = new LinkedHashMap<>();
        /** multipart parts: name -> content */
        public final Map<String, byte[]> parts = new HashMap<>();
        private final HttpExchange ex;

        Request(HttpExchange ex) throws Exception {
            this.ex = ex;
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            path = ex.getRequestURI().getRawPath();
            query = ex.getRequestURI().getRawQuery();
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            parseForm(query);
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type.replaceFirst(".*boundary=", ""));
            }
            String data = params.get("data");
            if (data != null && !data.isEmpty() && !"null".equals(data)) {
                for (String pair : decrypt(data).split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        params.put(pair.substring(0, i), pair.substring(i + 1));
                    }
                }
            }
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (Exception e) {
                return def;
            }
        }

        /** The value of one cookie sent by the app, or null. */
        public String cookie(String name) {
            String all = header("Cookie");
            if (all == null) {
                return null;
            }
            for (String c : all.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
            return null;
        }

        private void parseForm(String form) throws Exception {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                // `data` is sent raw: its encoding is URL-safe already, so it is taken as is.
                params.put(URLDecoder.decode(k, "UTF-8"), "data".equals(k) ? v : URLDecoder.decode(v, "UTF-8"));
            }
        }

        private void parseMultipart(String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + boundary.replace("\"", ""))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (m.find()) {
                    byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                    parts.put(m.group(1), bytes);
                    if (!head.contains("filename=")) {
                        params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
                    }
                }
            }
        }
    }

    public static final class Response {
        public final int status;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            if (type != null) {
                headers.put("Content-Type", type);
            }
        }

        public static Response json(Object json) {
            return text(String.valueOf(json), "application/json; charset=utf-8");
        }

        public static Response text(String text) {
            return text(text, "text/plain; charset=utf-8");
        }

        public static Response text(String text, String type) {
            return new Response(200, text.getBytes(StandardCharsets.UTF_8), type);
        }

        public static Response status(int status) {
            return new Response(status, new byte[0], null);
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** The reverse of the app's CryptoUtil.encrypt: URL-safe Base64, AES-128-CBC, OpenSSL key derivation. */
    static String decrypt(String data) throws Exception {
        byte[] pass = "PASSPHRASE_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] key = md5.digest(pass);
        md5.update(key);
        byte[] iv = md5.digest(pass);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return new String(cipher.doFinal(Base64.getUrlDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    public static String readData(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get(System.getProperty("user.dir"), "stubs/server/data", name)), StandardCharsets.UTF_8);
    }

    private StubServer() {
    }
}
