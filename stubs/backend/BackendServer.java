// Stands in for the app's backend, which cannot be had here: a small HTTP server on 127.0.0.1 that
// serves the paths of the app's six Retrofit interfaces with real logic over in-memory state seeded
// from seed.json. This file: start/stop/main, the one generic router, the seed's placeholder images,
// authentication, answer and error writing, and the JSON helpers the handler files (AccountApi,
// FeedApi, WalletApi, ProfileApi) share.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static volatile long accessTokenLifetimeMillis = 24L * 60 * 60 * 1000;
    private static volatile BackendServer latest;

    /** Access tokens older than this answer 401; a test sets it low (even 0) to force expiry. */
    public static void setAccessTokenLifetimeMillis(long millis) { accessTokenLifetimeMillis = millis; }
    public static long accessTokenLifetimeMillis() { return accessTokenLifetimeMillis; }

    /** The last phone validation code sent to this number by the most recently started server. */
    public static String lastSentCode(String phoneNumber) {
        BackendServer s = latest;
        return s == null ? null : s.state.phoneCode(phoneNumber);
    }

    enum Auth { NONE, USER, CALLER }

    interface Handler { Object handle(Req q) throws Exception; }

    private static final class Route {
        final String method; final String[] parts; final Auth auth; final Handler handler;
        Route(String method, String pattern, Auth auth, Handler handler) {
            this.method = method; this.parts = pattern.split("/"); this.auth = auth; this.handler = handler;
        }
        /** Path parameters when the path fits, else null. */
        Map<String, String> match(String[] segs) {
            if (segs.length != parts.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) params.put(parts[i].substring(1, parts[i].length() - 1), segs[i]);
                else if (!parts[i].equals(segs[i])) return null;
            }
            return params;
        }
        int literals() { int n = 0; for (String p : parts) if (!p.startsWith("{")) n++; return n; }
    }

    /** An error answer: {"detail": message, "error": {"code": code, "message": message}}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status; final String code;
        ApiError(int status, String code, String message) { super(message); this.status = status; this.code = code; }
    }

    /** A non-JSON answer (HTML page). */
    static final class Raw {
        final String contentType; final String body;
        Raw(String contentType, String body) { this.contentType = contentType; this.body = body; }
    }

    /** One request as the handlers see it. */
    static final class Req {
        final String method; final String path; final Map<String, String> query; final String body;
        final Map<String, String> headers = new HashMap<>();
        final State st;
        Map<String, String> params;
        State.Account user;
        private JsonObject json;

        Req(String method, String path, Map<String, String> query, String body, State st) {
            this.method = method; this.path = path; this.query = query; this.body = body; this.st = st;
        }
        String p(String name) { return params.get(name); }
        String q(String name) { return query.get(name); }
        String header(String name) { return headers.get(name.toLowerCase()); }
        JsonObject json() {
            if (json != null) return json;
            if (body == null || body.trim().isEmpty()) return json = new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(body);
                if (!e.isJsonObject()) throw err(400, "parse_error", "The request body must be a JSON object");
                return json = e.getAsJsonObject();
            } catch (com.google.gson.JsonParseException e) {
                throw err(400, "parse_error", "The request body is not valid JSON");
            }
        }
        /** A required string field of the body. */
        String str(String key) {
            String v = opt(key);
            if (v == null || v.trim().isEmpty()) throw err(400, "required", "The field '" + key + "' is required");
            return v;
        }
        String opt(String key) { return text(json().get(key)); }
    }

    private final State state;
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();

    private BackendServer(int port) throws IOException {
        state = State.load(Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json")));
        AccountApi.register(this);
        FeedApi.register(this);
        WalletApi.register(this);
        ProfileApi.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        // capture: the S3 storage stand-in the media uploads go to
        http.createContext("/s3/", ex -> S3Api.serve(ex, state));
        // the images the seed names under {base}static/: small plain placeholders
        http.createContext("/static/", BackendServer::placeholder);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.start();
        latest = this;
    }

    /** Starts a server on 127.0.0.1 with a fresh copy of the seed state; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try { return new BackendServer(port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }
    public State state() { return state; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (latest == this) latest = null;
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + s.baseUrl());
    }

    void route(String method, String pattern, Auth auth, Handler h) { routes.add(new Route(method, pattern, auth, h)); }

    private void serve(HttpExchange ex) {
        String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
                ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + port()) + "/";
        int status = 200;
        Object out;
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Req q = new Req(ex.getRequestMethod().toUpperCase(), path, parseQuery(ex.getRequestURI().getRawQuery()), body, state);
            ex.getRequestHeaders().forEach((k, v) -> q.headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            String[] segs = path.split("/");
            for (int i = 0; i < segs.length; i++) segs[i] = decode(segs[i]);
            synchronized (state) {
                if (state.maintenance && path.startsWith("api/"))
                    throw err(503, "maintenance", "The service is under maintenance");
                Route best = null; boolean pathKnown = false;
                for (Route r : routes) {
                    Map<String, String> params = r.match(segs);
                    if (params == null) continue;
                    pathKnown = true;
                    if (!r.method.equals(q.method) || (best != null && best.literals() >= r.literals())) continue;
                    best = r; q.params = params;
                }
                if (best == null) throw pathKnown ? err(405, "method_not_allowed", "Method " + q.method + " is not allowed here")
                        : err(404, "not_found", "No endpoint at /" + path);
                authenticate(q, best.auth);
                out = best.handler.handle(q);
            }
        } catch (ApiError e) {
            status = e.status;
            out = errorBody(e.code, e.getMessage());
        } catch (Exception e) {
            status = 500;
            out = errorBody("server_error", String.valueOf(e));
        }
        try {
            String contentType = "application/json; charset=utf-8";
            String text;
            if (out instanceof Raw) { contentType = ((Raw) out).contentType; text = ((Raw) out).body; }
            else text = GSON.toJson(out == null ? new JsonObject() : out instanceof JsonElement ? (JsonElement) out : GSON.toJsonTree(out));
            byte[] bytes = text.replace("{base}", base).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", contentType);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    /** A 48 px PNG: one solid disc, its colour taken from the path so each image has its own. */
    private static void placeholder(HttpExchange ex) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(ex.getRequestURI().getPath().hashCode() & 0xFFFFFF));
        g.fillOval(0, 0, 48, 48);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream os = ex.getResponseBody()) { png.writeTo(os); }
    }

    /** USER needs a valid bearer token; CALLER (the callback URLs) takes a token or else the cid sent. */
    private void authenticate(Req q, Auth auth) {
        if (auth == Auth.NONE) return;
        String header = q.header("Authorization");
        if (header != null || auth == Auth.USER) { q.user = state.authenticate(header); return; }
        String cid = q.q("cid") != null ? q.q("cid") : q.opt("cid");
        State.Account a = cid == null ? null : state.users.get(toInt(cid, -1));
        if (a == null) throw err(401, "not_authenticated", "Authentication credentials were not provided");
        q.user = a;
    }

    static JsonObject errorBody(String code, String message) {
        return obj("detail", message, "error", obj("code", code, "message", message));
    }

    static ApiError err(int status, String code, String message) { return new ApiError(status, code, message); }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            m.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); }

    // ---- JSON helpers shared by the handler files ----

    /** A JSON object from key/value pairs; values go through Gson, nulls are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    static JsonElement tree(Object v) { return v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v); }

    static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object o : items) a.add(tree(o));
        return a;
    }

    static String text(JsonElement e) { return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString(); }

    static String str(JsonObject o, String key) { return o == null ? null : text(o.get(key)); }

    static int num(JsonObject o, String key, int dflt) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? dflt : e.getAsInt();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static JsonObject child(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static List<JsonObject> objects(JsonElement e) {
        List<JsonObject> l = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) l.add(x.getAsJsonObject());
        return l;
    }

    static List<String> strings(JsonElement e) {
        List<String> l = new ArrayList<>();
        if (e == null || e.isJsonNull()) return l;
        if (e.isJsonArray()) { for (JsonElement x : e.getAsJsonArray()) l.add(text(x)); } else l.add(text(e));
        return l;
    }

    /** A list of ints sent under key, required. */
    static List<Integer> ids(Req q, String key) {
        JsonElement e = q.json().get(key);
        if (e == null || !e.isJsonArray()) throw err(400, "required", "The field '" + key + "' must be a list of ids");
        List<Integer> l = new ArrayList<>();
        for (JsonElement x : e.getAsJsonArray()) l.add(x.getAsInt());
        return l;
    }

    static int toInt(String s, int dflt) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return dflt; }
    }

    static String now() { return iso(System.currentTimeMillis()); }

    static String iso(long millis) { return Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS).toString(); }

    static JsonPrimitive p(String s) { return new JsonPrimitive(s); }

    /** The en or pt text of a Label object {"en": .., "pt": ..} for a language tag. */
    static String label(JsonObject l, String language) {
        if (l == null) return null;
        if (language != null && language.toLowerCase().startsWith("pt") && str(l, "pt") != null) return str(l, "pt");
        return str(l, "en");
    }
}
