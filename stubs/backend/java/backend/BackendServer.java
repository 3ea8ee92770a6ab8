// The backend's stand-in (a replacement for the PHP server, which can't be had): a small HTTP server on
// the JDK's com.sun.net.httpserver, in memory, answering form POSTs at /api_v1/NAME.php as the app reads
// them and serving uploaded images under /upload/...
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class BackendServer {
    static final String BASE_URL_PROPERTY = "golibrary.base_url";
    static final String PORT_PROPERTY = "golibrary.backend.port";

    private static HttpServer server;
    static final Map<String, Function<Req, Object>> ENDPOINTS = new HashMap<>();

    static {
        Accounts.register(ENDPOINTS);
        Library.register(ENDPOINTS);
        Members.register(ENDPOINTS);
        Reports.register(ENDPOINTS);
        ENDPOINTS.put("ping", r -> ok("pong"));
        // Not called by the app: empties the store (tests that want a clean start).
        ENDPOINTS.put("reset", r -> {
            Store.TABLES.clear();
            Store.UPLOADS.clear();
            return ok("Reset");
        });
    }

    private BackendServer() {
    }

    /**
     * Starts the server once per JVM (also when this class is loaded by several class loaders: a base
     * URL already set that answers is reused), sets {@code golibrary.base_url} and returns it.
     */
    public static String ensureStarted() {
        synchronized (System.getProperties()) {
            String url = System.getProperty(BASE_URL_PROPERTY);
            if (url != null && answers(url)) return url;
            if (server == null) start(Integer.getInteger(PORT_PROPERTY, 0));
            url = "http://localhost:" + server.getAddress().getPort() + "/";
            System.setProperty(BASE_URL_PROPERTY, url);
            return url;
        }
    }

    public static void main(String[] args) throws Exception {
        if (System.getProperty(PORT_PROPERTY) == null) System.setProperty(PORT_PROPERTY, "8080");
        System.out.println("Backend stand-in at " + ensureStarted());
        Thread.currentThread().join();
    }

    /**
     * Posts form params to api_v1/{endpoint}.php of the running stand-in (as the app's requests do) and
     * returns the reply body; for tests that set up records or make a purchase themselves.
     */
    public static String call(String endpoint, String... keyValues) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2)
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(keyValues[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ensureStarted() + "api_v1/" + endpoint + ".php").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in call " + endpoint + " failed", e);
        }
    }

    private static boolean answers(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url + "api_v1/ping.php").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            boolean ok = c.getResponseCode() == 200;
            c.disconnect();
            return ok;
        } catch (IOException e) {
            return false;
        }
    }

    private static void start(int port) {
        // Started from a daemon thread so the server's own threads are daemons too (tests end normally).
        Thread t = new Thread(() -> {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
                s.createContext("/", BackendServer::handle);
                s.setExecutor(Executors.newSingleThreadExecutor(r -> {
                    Thread th = new Thread(r, "backend-stand-in");
                    th.setDaemon(true);
                    return th;
                }));
                s.start();
                server = s;
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (server == null) throw new IllegalStateException("backend stand-in did not start on port " + port);
    }

    // ---- HTTP plumbing -------------------------------------------------------------------------

    private static synchronized void handle(HttpExchange ex) throws IOException {
        // From the raw request target: "//upload/x" would otherwise read as a host name.
        String raw = ex.getRequestURI().toString().replaceFirst("^[a-z]+://[^/]*", "");
        String path = URLDecoder.decode(raw.replaceFirst("[?#].*$", ""), StandardCharsets.UTF_8).replaceAll("/{2,}", "/");
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try {
            if (path.startsWith("/upload/")) {
                byte[] img = Store.UPLOADS.get(path.substring("/upload/".length()));
                if (img == null) {
                    code = 404;
                    body = "not found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                } else {
                    body = img;
                    type = img.length > 3 && img[1] == 'P' && img[2] == 'N' ? "image/png" : "image/jpeg";
                }
            } else if (path.startsWith("/api_v1/") && path.endsWith(".php")) {
                String name = path.substring("/api_v1/".length(), path.length() - 4);
                Function<Req, Object> h = ENDPOINTS.get(name);
                Req req = new Req(params(ex));
                Object reply = h == null ? fail("Unknown endpoint " + name) : h.apply(req);
                if (h != null) Accounts.userLog(name, req, reply);
                body = Json.write(reply).getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            body = Json.write(fail("Server error: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        String target = ex.getRequestURI().toString();
        if (target.contains("?")) decode(target.substring(target.indexOf('?') + 1).replaceFirst("#.*$", ""), m);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(bo);
        }
        String body = bo.toString(StandardCharsets.UTF_8).trim();
        if (!body.startsWith("{") && !body.startsWith("[")) decode(body, m);
        return m;
    }

    private static void decode(String raw, Map<String, String> m) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            m.put(k, v);
        }
    }

    // ---- replies ------------------------------------------------------------------------------

    /** Success of a write: "error":"false" with both msg and error_msg, then extra key/value pairs. */
    static Map<String, Object> ok(String msg, String... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", "false");
        m.put("msg", msg);
        m.put("error_msg", msg);
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", "true");
        m.put("msg", msg);
        m.put("error_msg", msg);
        return m;
    }

    /** A list reply: the rows, or a non-array error object when there are none. */
    static Object rows(List<? extends Map<String, ?>> rows) {
        return rows.isEmpty() ? fail("No data found") : rows;
    }

    /** Stores a base64 image param under upload/{name}; "blank" removes it. Returns true if stored. */
    static boolean upload(String b64, String name) {
        if (b64 == null || b64.isEmpty()) return false;
        if (b64.equals("blank")) {
            Store.UPLOADS.remove(name);
            return false;
        }
        try {
            Store.UPLOADS.put(name, Base64.getMimeDecoder().decode(b64));
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The request's parameters; a missing one reads as "". */
    static final class Req {
        final Map<String, String> p;

        Req(Map<String, String> p) {
            this.p = p;
        }

        String g(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        boolean has(String k) {
            return p.containsKey(k);
        }

        String lib() {
            return g("library_id");
        }

        /** Copies the named params that are present into the row (absent ones leave the stored value). */
        void copy(Map<String, String> row, String... keys) {
            for (String k : keys) if (p.containsKey(k)) row.put(k, g(k));
        }
    }
}
