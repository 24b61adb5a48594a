// Backend stand-in (the real backend is a server that cannot be had): one process serving every host the
// app names on 127.0.0.1 (the app's JVM resolves them through -Djdk.net.hosts.file and trusts the
// self-signed certificate through -Djavax.net.ssl.trustStore). Accounts, tokens, documents and stored
// objects live in memory, starting from seed.json; every answer is computed from them.
//
// Usage: java --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED -cp <classes>:<gson.jar> \
//            com.fenvano.standin.StandInServer <seed.json> <stateDir> [name=value ...]
//   <stateDir> holds server.p12 (make-certs-and-hosts.sh) and receives the generated media/ folder.
//   Settings, as name=value arguments or -Dstandin.<name>=value: tokenSeconds (3600), stsSeconds (3600),
//   minimumVersion (seed's settings.minimumVersion), apiKey (YOUR_FIREBASE_API_KEY), stsRequestToken
//   (YOUR_STS_REQUEST_TOKEN), recoverToken (YOUR_RECOVER_PASSWORD_TOKEN), httpsPorts (443,2096), httpPort (80).
//   While running: POST https://<any host>/_standin/config {"tokenSeconds":5,"minimumVersion":60} changes
//   settings (GET shows them); POST /_standin/reset reloads the seed's documents and drops stored objects.
//   Test-only settings (dropped by reset): "slow" / "fail", regexes over "METHOD host/path" (e.g.
//   "GET api-proxy.example/database-dot-player-dev.appspot.example/workflows/.*"): a matching request
//   waits 2 s / answers 503.
package com.fenvano.standin;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    static final String BUCKET = "dh-avatars", OSS_ENDPOINT = "oss.proxy.example";
    static final String MEDIA_BASE = "https://media.proxy.example/dh-media.oss-cn-hangzhou.aliyuncs.com/";
    private static final Field HEADER_MAP = headerMap();

    private record Tok(String subject, long expiresMs) {
        boolean valid() { return expiresMs > System.currentTimeMillis(); }
    }

    private record Obj(byte[] bytes, String type) {}

    private final Map<String, String> cfg = new ConcurrentHashMap<>();
    private final Path seedFile, stateDir;
    private final Store store = new Store();
    private volatile JsonObject seed;
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>(); // lower-case email -> account
    private final Map<String, Tok> idTokens = new ConcurrentHashMap<>(), stsTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>(), customTokens = new ConcurrentHashMap<>();
    private final Map<String, Obj> objects = new ConcurrentHashMap<>();

    StandInServer(Path seedFile, Path stateDir) {
        this.seedFile = seedFile;
        this.stateDir = stateDir;
        String[] defaults = {"tokenSeconds=3600", "stsSeconds=3600", "apiKey=YOUR_FIREBASE_API_KEY", "stsRequestToken=YOUR_STS_REQUEST_TOKEN",
                "recoverToken=YOUR_RECOVER_PASSWORD_TOKEN", "httpsPorts=443,2096", "httpPort=80", "minimumVersion="};
        for (String d : defaults) setting(d, System.getProperty("standin." + d.substring(0, d.indexOf('='))));
    }

    private void setting(String nameValue, String override) {
        String name = nameValue.substring(0, nameValue.indexOf('='));
        String value = override != null ? override : nameValue.substring(name.length() + 1);
        if (!value.isEmpty()) cfg.put(name, value);
    }

    private long seconds(String name) { return Long.parseLong(cfg.get(name)); }

    public static void main(String[] a) throws Exception {
        StandInServer s = new StandInServer(Path.of(a[0]), Path.of(a[1]));
        for (int i = 2; i < a.length; i++) s.setting(a[i], null);
        s.loadSeed();
        Media.generate(s.seed.getAsJsonObject("media"), s.stateDir.resolve("media"));
        s.start();
    }

    private void loadSeed() throws Exception {
        try (Reader in = Files.newBufferedReader(seedFile)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        accounts.clear();
        for (JsonElement e : seed.getAsJsonArray("accounts")) accounts.put(str(e.getAsJsonObject(), "email").toLowerCase(), e.getAsJsonObject());
        cfg.putIfAbsent("minimumVersion", seed.getAsJsonObject("settings").get("minimumVersion").getAsString());
        store.load(seed.getAsJsonObject("collections"));
        objects.clear();
    }

    private void start() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(stateDir.resolve("server.p12").toFile())) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        ExecutorService pool = Executors.newCachedThreadPool();
        List<HttpServer> servers = new ArrayList<>();
        for (String port : cfg.get("httpsPorts").split(",")) {
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(port.trim())), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ctx));
            servers.add(s);
        }
        servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(cfg.get("httpPort"))), 0));
        for (HttpServer s : servers) {
            s.createContext("/", this::handle);
            s.setExecutor(pool);
            s.start();
        }
        if (HEADER_MAP == null) System.out.println("[standin] warning: header names get case-normalised (run with --add-opens)");
        System.out.println("[standin] ready: https " + cfg.get("httpsPorts") + ", http " + cfg.get("httpPort"));
    }

    // ---- HTTP plumbing

    private static final class Req {
        final HttpExchange ex;
        final String method, host, path;
        final List<String> seg = new ArrayList<>();
        final byte[] body;

        Req(HttpExchange ex) throws Exception {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            for (String s : ex.getRequestURI().getRawPath().split("/"))
                if (!s.isEmpty()) seg.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
            path = "/" + String.join("/", seg);
            body = ex.getRequestBody().readAllBytes();
        }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        boolean is(String m, String p) { return method.equals(m) && path.equals(p); }

        /** The body as a JSON object (the app sends JSON to every service). */
        JsonObject json() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            return s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
        }
    }

    private static final class Resp {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        Resp header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A JSON object from name, value pairs (values: JsonElement, Number, Boolean or anything else as a string). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    private static Resp json(int code, JsonElement e) {
        return new Resp(code, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Error body in the Firebase REST shape, used by every JSON service here. */
    private static Resp err(int code, String message) {
        JsonArray errors = new JsonArray();
        errors.add(obj("message", message, "domain", "global", "reason", "invalid"));
        return json(code, obj("error", obj("code", code, "message", message, "errors", errors)));
    }

    private static Resp notFound(Req r) { return err(404, "no route for " + r.method + " " + r.host + r.path); }

    private static Field headerMap() {
        try {
            Field f = Headers.class.getDeclaredField("map");
            f.setAccessible(true);
            return f;
        } catch (Exception | Error e) {
            return null;
        }
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            Resp resp;
            try {
                resp = route(new Req(ex));
            } catch (RuntimeException e) {
                resp = err(400, "bad request: " + e);
            } catch (Exception e) {
                resp = err(500, e.toString());
            }
            System.out.println("[standin] " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawPath() + " -> " + resp.code);
            Headers h = ex.getResponseHeaders();
            if (resp.type != null) h.set("Content-Type", resp.type);
            for (Map.Entry<String, String> e : resp.headers.entrySet()) {
                // Headers.set would turn "ETag" into "Etag"; the OSS SDK reads ETag and x-oss-request-id with exact case.
                try {
                    @SuppressWarnings("unchecked") Map<String, List<String>> raw = (Map<String, List<String>>) HEADER_MAP.get(h);
                    raw.put(e.getKey(), new ArrayList<>(List.of(e.getValue())));
                } catch (Exception noAccess) {
                    h.set(e.getKey(), e.getValue());
                }
            }
            long len = resp.body == null || resp.body.length == 0 || ex.getRequestMethod().equals("HEAD") ? -1 : resp.body.length;
            ex.sendResponseHeaders(resp.code, len);
            if (len > 0) try (OutputStream os = ex.getResponseBody()) {
                os.write(resp.body);
            }
        } catch (Exception e) {
            System.out.println("[standin] failed to answer: " + e);
        }
    }

    // ---- routing

    private Resp route(Req r) throws Exception {
        if (r.path.startsWith("/_standin/")) return control(r);
        // Test settings "slow" and "fail": regexes over "METHOD host/path"; a match waits 2 s, or answers 503.
        String call = r.method + " " + r.host + r.path;
        if (call.matches(cfg.getOrDefault("slow", "$^"))) Thread.sleep(2000);
        if (call.matches(cfg.getOrDefault("fail", "$^"))) return err(503, "unavailable (stand-in setting fail)");
        switch (r.host) {
            case "ip-api.com": return r.is("GET", "/json") ? geo(r) : notFound(r);
            case "identitytoolkit.proxy.example": case "securetoken.proxy.example": return identity(r);
            case "storage.proxy.example": case "storage.googleapis.com": return storage(r);
            case "media.proxy.example": return media(r);
            case "oss.proxy.example": case "dh-avatars.oss.proxy.example": return oss(r);
            default:
        }
        // "<service>-dot-<env>..." names the service: the first path segment behind a proxy host, or the host itself.
        List<String> p = r.seg;
        String service;
        if (!p.isEmpty() && p.get(0).contains("-dot-")) {
            service = p.get(0).substring(0, p.get(0).indexOf("-dot-"));
            p = p.subList(1, p.size());
        } else if (r.host.contains("-dot-")) service = r.host.substring(0, r.host.indexOf("-dot-"));
        else return notFound(r);
        if (service.equals("database")) return database(r, p);
        if (!r.method.equals("POST")) return notFound(r);
        switch (service + " " + String.join("/", p)) {
            case "sts secret/ali/sts/token": return sts(r.json());
            case "views-likes like": return like(r.json());
            case "views-likes view": return view(r.json());
            case "search search": return search(r.json());
            case "video access": return access(r.json());
            case "sign sign": return sign(r.json());
            case "admin reset/forgot": return forgot(r.json());
            case "admin admin/getToken": return customToken(r.json());
            default: return notFound(r);
        }
    }

    private Resp control(Req r) throws Exception {
        if (r.is("POST", "/_standin/reset")) {
            loadSeed();
            cfg.remove("slow");
            cfg.remove("fail");
            return json(200, obj("reset", true));
        }
        if (!r.path.equals("/_standin/config")) return notFound(r);
        if (r.method.equals("POST")) r.json().entrySet().forEach(e -> cfg.put(e.getKey(), e.getValue().getAsString()));
        JsonObject o = new JsonObject();
        cfg.forEach(o::addProperty);
        return json(200, o);
    }

    // ---- identity (identitytoolkit, securetoken), admin, storage, ip-api

    private String uidOf(String idToken) {
        Tok t = idToken == null ? null : idTokens.get(idToken);
        return t != null && t.valid() ? t.subject() : null;
    }

    private String newIdToken(String uid) {
        // Tokens are opaque random strings that are valid only through a lookup in idTokens,
        // unlike Firebase, whose ID tokens are signed JWTs that a client or server can decode and
        // verify without asking the service.
        String t = "id-" + Store.randomId(40);
        idTokens.put(t, new Tok(uid, System.currentTimeMillis() + seconds("tokenSeconds") * 1000));
        return t;
    }

    private JsonObject signIn(String uid) {
        String refresh = "rt-" + Store.randomId(40);
        refreshTokens.put(refresh, uid);
        return obj("localId", uid, "idToken", newIdToken(uid), "refreshToken", refresh, "expiresIn", cfg.get("tokenSeconds"));
    }

    private JsonObject account(String email, String uid) {
        if (email != null) return accounts.get(email.toLowerCase());
        for (JsonObject a : accounts.values()) if (str(a, "uid").equals(uid)) return a;
        return null;
    }

    private Resp identity(Req r) {
        String key = r.ex.getRequestURI().getQuery();
        if (!r.method.equals("POST")) return notFound(r);
        if (key == null || !Arrays.asList(key.split("&")).contains("key=" + cfg.get("apiKey"))) return err(400, "API key not valid. Please pass a valid API key.");
        JsonObject b = r.json();
        switch (r.path) {
            case "/v1/accounts:signInWithPassword": {
                JsonObject acc = account(str(b, "email"), null);
                if (acc == null) return err(400, "EMAIL_NOT_FOUND");
                if (!str(acc, "password").equals(str(b, "password"))) return err(400, "INVALID_PASSWORD");
                return json(200, merge(signIn(str(acc, "uid")), obj("kind", "identitytoolkit#VerifyPasswordResponse", "email", acc.get("email"), "registered", true)));
            }
            case "/v1/accounts:signInWithCustomToken": {
                String uid = customTokens.get(str(b, "token"));
                if (uid == null) return err(400, "INVALID_CUSTOM_TOKEN");
                JsonObject o = signIn(uid);
                o.remove("localId"); // as Identity Toolkit: the uid comes from accounts:lookup
                return json(200, merge(o, obj("kind", "identitytoolkit#VerifyCustomTokenResponse", "isNewUser", false)));
            }
            case "/v1/accounts:lookup": {
                String uid = uidOf(str(b, "idToken"));
                if (uid == null) return err(400, "INVALID_ID_TOKEN");
                JsonArray users = new JsonArray();
                // Every account is reported with emailVerified true and only localId and email,
                // whereas Identity Toolkit's accounts:lookup reports the account's stored
                // verification state along with further profile fields.
                users.add(obj("localId", uid, "email", str(account(null, uid), "email"), "emailVerified", true));
                return json(200, obj("kind", "identitytoolkit#GetAccountInfoResponse", "users", users));
            }
            case "/v1/token": {
                if (!str(b, "grant_type").equals("refresh_token")) return err(400, "INVALID_GRANT_TYPE");
                String uid = refreshTokens.get(str(b, "refresh_token"));
                if (uid == null) return err(400, "INVALID_REFRESH_TOKEN");
                String id = newIdToken(uid);
                return json(200, obj("access_token", id, "expires_in", cfg.get("tokenSeconds"), "token_type", "Bearer",
                        "refresh_token", str(b, "refresh_token"), "id_token", id, "user_id", uid, "project_id", "player-dev"));
            }
            default: return notFound(r);
        }
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        from.entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
        return into;
    }

    private Resp forgot(JsonObject b) {
        if (!cfg.get("recoverToken").equals(str(b, "token"))) return err(403, "INVALID_REQUEST_TOKEN");
        if (str(b, "email").isEmpty()) return err(400, "MISSING_EMAIL");
        if (account(str(b, "email"), null) == null) return err(404, "EMAIL_NOT_FOUND");
        return json(200, obj("email", str(b, "email"), "sent", true));
    }

    /** admin/getToken: {"email":...} or {"uid":...} of a known account -> {"userToken": custom token}. */
    private Resp customToken(JsonObject b) {
        JsonObject acc = account(b.has("email") ? str(b, "email") : null, str(b, "uid"));
        if (acc == null) return err(404, "USER_NOT_FOUND");
        String t = "ct-" + Store.randomId(40);
        customTokens.put(t, str(acc, "uid"));
        return json(200, obj("userToken", t));
    }

    private Resp storage(Req r) {
        // Only these two fixed object paths are served, built from the seed and the minimumVersion
        // setting, whereas Cloud Storage serves any object of a bucket by its path.
        if (r.is("GET", "/player-public/dh-dictionary.json")) return json(200, seed.get("dictionary"));
        if (!r.is("GET", "/player-public/dh-settings.json")) return notFound(r);
        int min = Integer.parseInt(cfg.get("minimumVersion"));
        return json(200, obj("player", obj("versions", obj("android", obj("minimum-ch", min)))));
    }

    private Resp geo(Req r) {
        // The location fields are copied from the seed whatever the caller's address, unlike
        // ip-api.com, which looks them up for that address; only query carries the remote address,
        // which is a loopback address because the server listens on 127.0.0.1.
        return json(200, merge(seed.getAsJsonObject("geo").deepCopy(), obj("status", "success", "query", r.ex.getRemoteAddress().getAddress().getHostAddress())));
    }

    // ---- DB proxy

    private Resp database(Req r, List<String> p) {
        if (uidOf(r.header("id-token")) == null) return err(401, "INVALID_ID_TOKEN");
        String m = r.method, call = m + " " + (p.isEmpty() ? "" : p.get(0)) + " " + p.size();
        switch (call) {
            case "GET timestamp 1": return json(200, obj("timestamp", Store.now()));
            case "GET generateDocId 2": return json(200, obj("id", Store.randomId(20)));
            case "GET generateDocIds 3": {
                JsonArray ids = new JsonArray();
                for (int i = 0; i < Math.min(500, Integer.parseInt(p.get(2))); i++) ids.add(Store.randomId(20));
                return json(200, obj("ids", ids));
            }
            case "POST searchDocuments 2": {
                JsonObject b = r.json();
                JsonArray docs = store.query(p.get(1), b.has("conditions") ? b.getAsJsonObject("conditions") : new JsonObject());
                if (p.get(1).equals("userSkills")) for (JsonElement d : docs) trackProgress(d.getAsJsonObject());
                return json(200, docs);
            }
            case "POST batchWrites 1": {
                JsonArray writes = r.json().has("writes") ? r.json().getAsJsonArray("writes") : new JsonArray();
                String problem = store.batch(writes);
                return problem == null ? json(200, obj("written", writes.size())) : err(problem.startsWith("no document") ? 404 : 400, problem);
            }
            case "POST userSkills 3":
                return p.get(1).equals("parts") ? parts(p.get(2), r.json()) : notFound(r);
            default:
        }
        if (p.size() != 2) return notFound(r);
        String col = p.get(0), id = p.get(1);
        if (m.equals("GET")) {
            JsonObject d = store.get(col, id);
            if (d != null && col.equals("userSkills")) trackProgress(d);
            return d == null ? err(404, "NOT_FOUND " + col + "/" + id) : json(200, d);
        }
        if (!m.equals("POST") && !m.equals("PATCH")) return notFound(r);
        JsonObject b = r.json();
        if (!b.has("data") || !b.get("data").isJsonObject()) return err(400, "body needs a data object");
        if (m.equals("POST")) store.put(col, id, b.getAsJsonObject("data"));
        else if (!store.merge(col, id, b.getAsJsonObject("data"))) return err(404, "NOT_FOUND " + col + "/" + id);
        return json(200, obj("id", id));
    }

    /** Per-workflow progress of a playlist: the user's tracked playedDuration against the workflow's videoDuration. */
    private Resp parts(String playlistId, JsonObject b) {
        JsonObject playlist = store.get("playlists", playlistId);
        if (playlist == null) return err(404, "NOT_FOUND playlists/" + playlistId);
        JsonArray parts = new JsonArray();
        for (JsonElement w : playlist.getAsJsonArray("workflows")) {
            String wf = w.getAsString();
            double[] watched = watched(wf, str(b, "user"), str(b, "organization"));
            int progress = watched[1] <= 0 ? 0 : (int) Math.min(100, Math.round(100 * watched[0] / watched[1]));
            parts.add(obj("workflow", obj("id", wf, "title", str(store.get("workflows", wf), "title")), "progress", progress));
        }
        return json(200, obj("parts", parts));
    }

    /** {seconds the user has played of the workflow (the tracking documents), its videoDuration}. */
    private double[] watched(String wf, String user, String org) {
        double played = 0;
        for (JsonObject t : store.all("tracking"))
            if (wf.equals(str(t, "workflowId")) && user.equals(str(t, "uid")) && (org.isEmpty() || org.equals(str(t, "organization"))) && t.has("playedDuration"))
                played += t.get("playedDuration").getAsDouble();
        JsonObject doc = store.get("workflows", wf);
        return new double[]{played, doc != null && doc.has("videoDuration") ? doc.get("videoDuration").getAsDouble() : 0};
    }

    /**
     * A userSkill's progress as the backend keeps it: the seconds played of its playlist's workflows (each at most its
     * length) against their total length, never below the stored progress; at 100 its status is "completed".
     */
    private void trackProgress(JsonObject skill) {
        JsonObject playlist = store.get("playlists", str(skill, "playlistId"));
        double played = 0, total = 0;
        for (JsonElement w : playlist == null ? new JsonArray() : playlist.getAsJsonArray("workflows")) {
            double[] watched = watched(w.getAsString(), str(skill, "uid"), str(skill, "organization"));
            played += Math.min(watched[0], watched[1]);
            total += watched[1];
        }
        int progress = Math.max(skill.has("progress") ? skill.get("progress").getAsInt() : 0, total <= 0 ? 0 : (int) Math.round(100 * played / total));
        skill.addProperty("progress", progress);
        if (progress >= 100) skill.addProperty("status", "completed");
        else if (progress > 0) skill.addProperty("status", "in-progress");
    }

    // ---- likes/views, search, video access, sign (the ID token travels in the body's "token")

    private Resp like(JsonObject b) {
        String uid = uidOf(str(b, "token")), wf = str(b, "workflowId");
        if (uid == null) return err(401, "INVALID_ID_TOKEN");
        if (store.get("workflows", wf) == null) return err(404, "NOT_FOUND workflows/" + wf);
        boolean like = b.get("like").getAsBoolean();
        synchronized (store) {
            JsonObject doc = store.get("userLikes", uid);
            JsonArray ws = new JsonArray();
            if (doc != null && doc.has("workflows")) for (JsonElement e : doc.getAsJsonArray("workflows")) if (!e.getAsString().equals(wf)) ws.add(e);
            if (like) ws.add(wf);
            store.put("userLikes", uid, obj("workflows", ws));
            return json(200, store.get("userLikes", uid));
        }
    }

    private Resp view(JsonObject b) {
        String wf = str(b, "workflowId");
        if (uidOf(str(b, "token")) == null) return err(401, "INVALID_ID_TOKEN");
        synchronized (store) {
            JsonObject doc = store.get("workflows", wf);
            if (doc == null) return err(404, "NOT_FOUND workflows/" + wf);
            JsonObject o = obj("views", doc.has("views") ? doc.get("views").getAsLong() + 1 : 1);
            store.merge("workflows", wf, o);
            return json(200, o);
        }
    }

    private Resp search(JsonObject b) {
        if (uidOf(str(b, "token")) == null) return err(401, "INVALID_ID_TOKEN");
        String text = str(b, "text").trim().toLowerCase(), org = str(b, "organization"), group = str(b, "group");
        JsonArray results = new JsonArray();
        if (!text.isEmpty()) for (JsonObject wf : store.all("workflows")) {
            boolean published = wf.has("published") && wf.get("published").getAsBoolean();
            if (!org.equals(str(wf, "organization")) || (b.has("published") && b.get("published").getAsBoolean() != published)
                    || (!group.isEmpty() && !group.equals(str(wf, "group")))) continue;
            JsonArray highlight = new JsonArray();
            if (str(wf, "title").toLowerCase().contains(text)) highlight.add("title");
            if (contentMatches(wf, text)) highlight.add("content");
            if (highlight.size() > 0) results.add(obj("id", wf.get("id"), "highlight", highlight));
        }
        return json(200, obj("results", results));
    }

    /** True when a transcription sentence of one of the workflow's steps contains the text. */
    private boolean contentMatches(JsonObject wf, String text) {
        for (JsonElement stepId : wf.has("steps") ? wf.getAsJsonArray("steps") : new JsonArray()) {
            JsonObject step = store.get("steps", stepId.getAsString());
            JsonObject links = step != null && step.has("transcriptions") ? step.getAsJsonObject("transcriptions") : new JsonObject();
            for (String k : links.keySet()) {
                JsonObject tr = store.get("transcriptions", links.get(k).getAsString());
                if (tr == null || !tr.has("sentences")) continue;
                JsonElement s = tr.get("sentences");
                for (JsonElement e : s.isJsonArray() ? s.getAsJsonArray() : JsonParser.parseString(s.getAsString()).getAsJsonArray())
                    if (str(e.getAsJsonObject(), "sentence").toLowerCase().contains(text)) return true;
            }
        }
        return false;
    }

    /** HLS access: the step's "hls" link, else its highest-quality video. */
    private Resp access(JsonObject b) {
        if (uidOf(str(b, "token")) == null) return err(401, "INVALID_ID_TOKEN");
        JsonObject step = store.get("steps", str(b.getAsJsonObject("request"), "id"));
        String url = str(step, "hls");
        int best = -1;
        if (step != null && url.isEmpty() && step.has("videos"))
            for (String q : step.getAsJsonObject("videos").keySet())
                if (Integer.parseInt(q) > best) {
                    best = Integer.parseInt(q);
                    url = str(step.getAsJsonObject("videos"), q);
                }
        return url.isEmpty() ? err(404, "NOT_FOUND step video") : json(200, obj("videoURL", url));
    }

    /** Signs a storage path (gs://bucket/file or a bare file name) into an https media URL; https URLs come back as they are. */
    private Resp sign(JsonObject b) {
        if (uidOf(str(b, "token")) == null) return err(401, "INVALID_ID_TOKEN");
        String url = str(b, "url");
        if (url.startsWith("gs://")) url = "https://media.proxy.example/" + url.substring(5);
        else if (!url.startsWith("http")) url = MEDIA_BASE + url.replaceFirst("^/+", "");
        return new Resp(200, "text/plain; charset=utf-8", url.getBytes(StandardCharsets.UTF_8));
    }

    // ---- STS, OSS object store, media

    private Resp sts(JsonObject b) {
        if (!cfg.get("stsRequestToken").equals(str(b, "token"))) return err(403, "INVALID_REQUEST_TOKEN");
        if (uidOf(str(b.getAsJsonObject("data"), "idToken")) == null) return err(401, "INVALID_ID_TOKEN");
        // Alibaba Cloud STS writes Expiration in UTC with a trailing Z, whereas this value is
        // server local time without a zone.
        long expires = System.currentTimeMillis() + seconds("stsSeconds") * 1000;
        String ak = "STS." + Store.randomId(24), securityToken = "CAIS" + Store.randomId(64);
        stsTokens.put(securityToken, new Tok(ak, expires));
        // Expiration has no zone: the app reads it in its default zone, so it is written in the server's.
        JsonObject creds = obj("AccessKeyId", ak, "AccessKeySecret", Store.randomId(30), "SecurityToken", securityToken,
                "Expiration", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(expires)));
        return json(200, obj("ossBucketName", BUCKET, "endpoint", OSS_ENDPOINT, "accelerateEndpoint", OSS_ENDPOINT,
                "sts", obj("Credentials", creds, "RequestId", Store.randomId(24))));
    }

    private static Resp ossError(int code, String ossCode, String message) {
        String id = Store.randomId(24), xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + ossCode + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + id + "</RequestId>\n  <HostId>" + OSS_ENDPOINT + "</HostId>\n</Error>\n";
        return new Resp(code, "application/xml", xml.getBytes(StandardCharsets.UTF_8)).header("x-oss-request-id", id);
    }

    /** PUT /<key> needs an issued, unexpired STS security token and its AccessKeyId; GET /<key> returns the object. */
    private Resp oss(Req r) throws Exception {
        String key = String.join("/", r.seg);
        if (r.method.equals("PUT")) {
            Tok t = stsTokens.get(String.valueOf(r.header("x-oss-security-token")));
            if (t == null || !t.valid()) return ossError(403, "InvalidSecurityToken", "The security token you provided is invalid or expired.");
            // Only the AccessKeyId before the colon is checked and the signature after it is never
            // verified, whereas OSS recomputes each request's signature and rejects a mismatch
            // with SignatureDoesNotMatch.
            if (!String.valueOf(r.header("Authorization")).startsWith("OSS " + t.subject() + ":"))
                return ossError(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not match the security token.");
            if (key.isEmpty()) return ossError(400, "InvalidObjectName", "The object name is empty.");
            String type = r.header("Content-Type");
            objects.put(key, new Obj(r.body, type == null ? "application/octet-stream" : type));
            StringBuilder md5 = new StringBuilder("\"");
            for (byte x : MessageDigest.getInstance("MD5").digest(r.body)) md5.append(String.format("%02X", x));
            return new Resp(200, null, null).header("ETag", md5 + "\"").header("x-oss-request-id", Store.randomId(24));
        }
        Obj obj = objects.get(key);
        if (!r.method.equals("GET") && !r.method.equals("HEAD")) return ossError(405, "MethodNotAllowed", "The specified method is not allowed.");
        return obj == null ? ossError(404, "NoSuchKey", "The specified key does not exist.") : ranged(r, obj.bytes(), obj.type());
    }

    /** Files of the media folder by their last path segment (the URLs carry a "....aliyuncs.com" segment before it). */
    private Resp media(Req r) throws Exception {
        String name = r.seg.isEmpty() ? "" : r.seg.get(r.seg.size() - 1);
        Path f = stateDir.resolve("media").resolve(name);
        if (name.isEmpty() || name.startsWith(".") || name.contains("\\") || !Files.isRegularFile(f)) return notFound(r);
        String type = Map.of("wav", "audio/wav", "jpg", "image/jpeg", "png", "image/png", "vtt", "text/vtt; charset=utf-8", "mp4", "video/mp4")
                .getOrDefault(name.substring(name.lastIndexOf('.') + 1).toLowerCase(), "application/octet-stream");
        return ranged(r, Files.readAllBytes(f), type);
    }

    /** 200 with the bytes, or 206 for a single "Range: bytes=a-b" (416 when unsatisfiable). */
    private static Resp ranged(Req r, byte[] data, String type) {
        String range = r.header("Range");
        int len = data.length;
        if (range == null || !range.startsWith("bytes=") || range.contains(",")) return new Resp(200, type, data).header("Accept-Ranges", "bytes");
        String[] se = range.substring(6).trim().split("-", -1);
        long start = se[0].isEmpty() ? Math.max(0, len - Long.parseLong(se[1])) : Long.parseLong(se[0]);
        long end = se[0].isEmpty() || se[1].isEmpty() ? len - 1 : Math.min(Long.parseLong(se[1]), len - 1);
        if (start >= len || start > end) return new Resp(416, type, null).header("Content-Range", "bytes */" + len);
        return new Resp(206, type, Arrays.copyOfRange(data, (int) start, (int) end + 1))
                .header("Content-Range", "bytes " + start + "-" + end + "/" + len).header("Accept-Ranges", "bytes");
    }
}
