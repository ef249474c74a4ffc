/*
 * Stand-in for the app's HTTP API server, which can't be had here.
 *
 * It serves exactly the calls the app makes (data/api/ApiService.kt and its callers), and computes
 * every answer from its own in-memory data, loaded from the class-path resource /standin/seed.json
 * at construction. Each instance has its own fresh copy, and all writes (products, sections, offers, store settings, ratings, promotions, uploads,
 * push tokens, orders, store requests, visit and view events) are kept in memory and read back.
 * Seed strings may contain "{base}", which start() replaces with the real base URL, so images
 * (solid-colour PNGs drawn in code), uploads and the radio streams (an endless WAV sine tone
 * generated in code) are served by this server itself.
 *
 * Start it:
 *   javac -cp gson-2.11.0.jar -d out stubs/server/standin/*.java
 *   cp stubs/server/standin/seed.json out/standin/
 *   java -cp out:gson-2.11.0.jar standin.ApiServer 8080
 * It binds 127.0.0.1 only and prints its base URL. From code: new ApiServer(port).start(), then
 * baseUrl() and stop().
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class ApiServer {

    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping()
            .create();
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {}.getType();
    /** Timestamps the callers parse: UTC with a literal Z. */
    private static final DateTimeFormatter TS =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    /** Calendar days of visit/view events and of subscription ends: the machine's own zone. */
    private static final ZoneId ZONE = ZoneId.systemDefault();
    private static final int MAX_UPLOAD = 10 * 1024 * 1024;
    private static final Map<String, String> IMAGE_TYPES = Map.of("jpg", "image/jpeg", "jpeg", "image/jpeg",
            "png", "image/png", "webp", "image/webp", "gif", "image/gif");

    private static final List<String> STORE_KEYS = List.of("id", "name", "description", "logo_url",
            "cover_url", "whatsapp", "city", "street", "address", "plan", "working_hours_json",
            "brand_color", "ar_enabled", "is_featured", "is_open_now", "promotions_enabled",
            "flash_signals_enabled", "product_limit", "subscription_end", "currency_symbol",
            "updated_at");
    private static final List<String> PRODUCT_KEYS = List.of("id", "store_id", "name", "description",
            "price", "price_before", "price_after", "image_url", "images", "category_id", "section_id",
            "is_active", "ar_compatible", "price_updated_at", "created_at");
    private static final List<String> SECTION_KEYS = List.of("id", "store_id", "name", "sort_order", "is_active");
    private static final List<String> OFFER_KEYS = List.of("id", "store_id", "product_id", "title",
            "description", "price_before", "price_after", "expires_at", "created_at");
    private static final List<String> PROMOTION_KEYS = List.of("id", "store_id", "type", "target_id",
            "title", "body", "scope", "target_city", "status", "rejection_reason", "recipients_count",
            "submitted_at", "sent_at");

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private final int requestedPort;
    private final Object lock = new Object();
    private final Map<String, List<Map<String, Object>>> db = new LinkedHashMap<>();
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, Long> lastId = new HashMap<>();
    private final Map<String, Blob> uploads = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    private final Map<String, Integer> failNext = new HashMap<>();
    private final Map<String, Long> delayNext = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;
    private String base = "";

    // ── Public API ──────────────────────────────────────────────────────────

    public ApiServer(int port) {
        this.requestedPort = port;
        loadSeed();
        registerRoutes();
    }

    public ApiServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 16);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + requestedPort, e);
        }
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        synchronized (lock) {
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            for (List<Map<String, Object>> rows : db.values()) rows.replaceAll(row -> castMap(withBase(row)));
            settings.replaceAll((k, v) -> v.replace("{base}", base));
        }
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
        executor = null;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + (server != null ? server.getAddress().getPort() : requestedPort) + "/";
    }

    /** Copies of the kept rows of one table: stores, products, sections, offers, tokens,
     *  delivery_orders, store_requests, promotions, ratings, events, ... */
    public List<Map<String, Object>> rows(String table) {
        synchronized (lock) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> row : db.getOrDefault(table, List.of())) out.add(new LinkedHashMap<>(row));
            return out;
        }
    }

    /** Changes one app setting (GET app-settings) on the fly. */
    public void setSetting(String key, String value) {
        synchronized (lock) {
            settings.put(key, value);
        }
    }

    /** The calls served so far, each as "GET search {page=2, q=...}" (method, path, sorted query). */
    public List<String> calls() {
        synchronized (lock) {
            return new ArrayList<>(calls);
        }
    }

    /** A test's own failure: the next call of [call] ("GET stores") is answered with [status]. */
    public void failNext(String call, int status) {
        synchronized (lock) {
            failNext.put(call, status);
        }
    }

    /** A test's own slow reply: the next call of [call] waits [millis] before it is served. */
    public void delayNext(String call, long millis) {
        synchronized (lock) {
            delayNext.put(call, millis);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer s = new ApiServer(port).start();
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    // ── Seed ────────────────────────────────────────────────────────────────

    private void loadSeed() {
        try (InputStream in = ApiServer.class.getResourceAsStream("/standin/seed.json")) {
            if (in == null) throw new IllegalStateException("class-path resource /standin/seed.json is missing");
            Map<String, Object> seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), MAP_TYPE);
            for (Map.Entry<String, Object> e : seed.entrySet()) {
                if (e.getKey().equals("settings")) {
                    castMap(e.getValue()).forEach((k, v) -> settings.put(k, String.valueOf(v)));
                } else if (e.getValue() instanceof List<?> list) {
                    List<Map<String, Object>> rows = new ArrayList<>();
                    for (Object o : list) rows.add(new LinkedHashMap<>(castMap(o)));
                    db.put(e.getKey(), rows);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed", e);
        }
    }

    private Object withBase(Object v) {
        if (v instanceof String s) return s.replace("{base}", base);
        if (v instanceof Map<?, ?> m) {
            Map<String, Object> out = new LinkedHashMap<>();
            m.forEach((k, x) -> out.put(String.valueOf(k), withBase(x)));
            return out;
        }
        if (v instanceof List<?> l) {
            List<Object> out = new ArrayList<>();
            for (Object x : l) out.add(withBase(x));
            return out;
        }
        return v;
    }

    // ── Routing and HTTP plumbing ───────────────────────────────────────────

    private interface Handler {
        Object handle(Req r) throws IOException;
    }

    private record Route(String method, String[] parts, Handler handler) {}

    private record Blob(String type, byte[] bytes) {}

    /** A response; a streamed one (stream != null) is written after the lock is released. */
    private record Resp(int status, String type, byte[] body, Streamer stream) {
        Resp(int status, String type, byte[] body) {
            this(status, type, body, null);
        }
    }

    private interface Streamer {
        void write(OutputStream out) throws IOException;
    }

    private static final class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static final class Req {
        String method;
        List<String> params = new ArrayList<>();
        Map<String, String> query = new HashMap<>();
        HttpExchange ex;
        byte[] body;
        Map<String, Object> json;

        String q(String name) {
            String v = query.get(name);
            return v == null || v.isBlank() ? null : v.trim();
        }

        int qInt(String name, int def) {
            String v = q(name);
            if (v == null) return def;
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw bad(name + " must be a whole number");
            }
        }

        long p(int i) {
            try {
                return Long.parseLong(params.get(i));
            } catch (NumberFormatException e) {
                throw notFound("not found");
            }
        }

        Map<String, Object> json() {
            if (json == null) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                try {
                    json = text.isEmpty() ? new LinkedHashMap<>() : GSON.fromJson(text, MAP_TYPE);
                } catch (JsonParseException | ClassCastException e) {
                    throw bad("body must be a JSON object");
                }
                if (json == null) json = new LinkedHashMap<>();
            }
            return json;
        }
    }

    private void route(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern.split("/"), h));
    }

    private void registerRoutes() {
        route("GET", "app-settings", r -> ok(new LinkedHashMap<>(settings)));
        route("GET", "categories", this::listCategories);
        route("GET", "banners", this::listBanners);
        route("GET", "flash-signals", this::listFlashSignals);
        route("GET", "stores", this::listStores);
        route("GET", "stores/{}", r -> ok(storeOut(store(r.p(0)))));
        route("PUT", "stores/{}", this::updateStore);
        route("DELETE", "stores/{}/logo", r -> clearStoreImage(r, "logo_url"));
        route("DELETE", "stores/{}/cover", r -> clearStoreImage(r, "cover_url"));
        route("GET", "stores/{}/products", this::listProducts);
        route("POST", "stores/{}/products", this::addProduct);
        route("GET", "stores/{}/products/{}", this::getProduct);
        route("PUT", "stores/{}/products/{}", this::updateProduct);
        route("DELETE", "stores/{}/products/{}", this::hideProduct);
        route("DELETE", "stores/{}/products/force/{}", this::forceDeleteProduct);
        route("GET", "stores/{}/sections", this::listSections);
        route("POST", "stores/{}/sections", this::addSection);
        route("PUT", "stores/{}/sections/{}", this::updateSection);
        route("DELETE", "stores/{}/sections/{}", this::deleteSection);
        route("GET", "offers", this::listOffers);
        route("GET", "stores/{}/offers", this::listStoreOffers);
        route("POST", "stores/{}/offers", this::addOffer);
        route("PUT", "stores/{}/offers/{}", this::updateOffer);
        route("DELETE", "stores/{}/offers/{}", this::deleteOffer);
        route("GET", "stores/{}/rating", this::getRating);
        route("POST", "stores/{}/rate", this::rateStore);
        route("POST", "stores/{}/visit", this::visitStore);
        route("POST", "products/{}/view", this::viewProduct);
        route("POST", "offers/{}/view", this::viewOffer);
        route("GET", "stores/{}/analytics", this::storeAnalytics);
        route("GET", "products/{}/analytics", this::productAnalytics);
        route("GET", "search", this::search);
        route("GET", "search/suggestions", this::suggestions);
        route("POST", "auth/login/store", this::login);
        route("POST", "store-requests", this::storeRequest);
        route("POST", "delivery-orders", this::deliveryOrder);
        route("POST", "notifications/register-token", this::registerToken);
        route("POST", "upload/image", this::upload);
        route("GET", "uploads/{}", this::getUpload);
        route("GET", "images/{}", this::image);
        route("GET", "radio/{}", this::radio);
        route("GET", "promotions/stores/{}/promotions", this::listPromotions);
        route("POST", "promotions/stores/{}/promotions/submit", this::submitPromotion);
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            resp = dispatch(ex);
        } catch (ApiError e) {
            resp = error(e.status, e.code, e.getMessage());
        } catch (RuntimeException | IOException e) {
            resp = error(500, "SERVER_ERROR", String.valueOf(e));
        }
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", resp.type());
            if (resp.stream() != null) {
                ex.sendResponseHeaders(resp.status(), 0);
                resp.stream().write(ex.getResponseBody());
                return;
            }
            ex.sendResponseHeaders(resp.status(), resp.body().length == 0 ? -1 : resp.body().length);
            ex.getResponseBody().write(resp.body());
        }
    }

    private Resp dispatch(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod();
        r.body = ex.getRequestBody().readAllBytes();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                r.query.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        String path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
        String call = r.method + " " + path;
        Integer failStatus;
        Long delay;
        synchronized (lock) {
            calls.add(call + " " + new TreeMap<>(r.query));
            failStatus = failNext.remove(call);
            delay = delayNext.remove(call);
        }
        if (delay != null) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (failStatus != null) throw new ApiError(failStatus, "SERVER_ERROR", "failed for the test");
        String[] segs = path.split("/");
        for (Route route : routes) {
            if (!route.method().equals(r.method) || route.parts().length != segs.length) continue;
            List<String> params = new ArrayList<>();
            boolean match = true;
            for (int i = 0; i < segs.length && match; i++) {
                if (route.parts()[i].equals("{}")) params.add(decode(segs[i]));
                else match = route.parts()[i].equals(segs[i]);
            }
            if (!match) continue;
            r.params = params;
            Object out;
            synchronized (lock) {
                out = route.handler().handle(r);
            }
            if (out instanceof Resp resp) return resp;
            return json(200, out);
        }
        throw notFound("not found");
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw bad("malformed URL encoding");
        }
    }

    private static Resp json(int status, Object body) {
        return new Resp(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Resp error(int status, String code, String message) {
        return json(status, obj("success", false, "error", code, "message", message));
    }

    /** An ordered JSON object from key, value pairs (values may be null). */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static ApiError bad(String message) {
        return new ApiError(400, "VALIDATION_ERROR", message);
    }

    private static ApiError notFound(String message) {
        return new ApiError(404, "not found", message);
    }

    private static Map<String, Object> ok(Object data) {
        return obj("success", true, "data", data);
    }

    private static Map<String, Object> okEmpty() {
        return obj("success", true);
    }

    /** One page of a list: {success, data, pagination:{page, limit, total, pages}}. */
    private static Map<String, Object> paged(List<?> all, Req r, int defaultLimit) {
        int page = Math.max(1, r.qInt("page", 1));
        int limit = Math.min(100, Math.max(1, r.qInt("limit", defaultLimit)));
        int from = (int) Math.min(all.size(), (long) (page - 1) * limit);
        int to = Math.min(all.size(), from + limit);
        Map<String, Object> m = ok(new ArrayList<>(all.subList(from, to)));
        m.put("pagination", obj("page", page, "limit", limit, "total", all.size(), "pages", Math.max(1, (all.size() + limit - 1) / limit)));
        return m;
    }

    // ── Data helpers ────────────────────────────────────────────────────────

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        if (!(o instanceof Map)) throw new IllegalStateException("expected an object, got " + o);
        return (Map<String, Object>) o;
    }

    private List<Map<String, Object>> t(String table) {
        return db.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /** Ids are never reused, so events and offers never point at a later, different row. */
    private long nextId(String table) {
        long next = lastId.computeIfAbsent(table, k -> t(k).stream().mapToLong(row -> num(row.get("id"))).max().orElse(0)) + 1;
        lastId.put(table, next);
        return next;
    }

    private Map<String, Object> find(String table, long id) {
        for (Map<String, Object> row : t(table)) if (num(row.get("id")) == id) return row;
        return null;
    }

    private Map<String, Object> store(long id) {
        Map<String, Object> s = find("stores", id);
        if (s == null) throw notFound("store " + id + " not found");
        return s;
    }

    private Map<String, Object> childOf(String table, long id, long storeId, String what) {
        Map<String, Object> row = find(table, id);
        if (row == null || num(row.get("store_id")) != storeId) throw notFound(what + " " + id + " not found in store " + storeId);
        return row;
    }

    /** The id a body field refers to, which must be a row of this store, or 400. */
    private long ref(Map<String, Object> b, String key, String table, long storeId) {
        Map<String, Object> row = find(table, num(b.get(key)));
        if (row == null || num(row.get("store_id")) != storeId) throw bad(key + " is not one of this store's " + table);
        return num(row.get("id"));
    }

    private static long num(Object o) {
        return o instanceof Number n ? n.longValue() : -1;
    }

    private static String str(Object o) {
        return o instanceof String s ? s : null;
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static String now() {
        return TS.format(Instant.now());
    }

    private static LocalDate today() {
        return LocalDate.now(ZONE);
    }

    private static Map<String, Object> pick(Map<String, Object> row, List<String> keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) if (row.get(k) != null) out.put(k, row.get(k));
        return out;
    }

    /** Lower-cases and folds Arabic letter variants so searches match loosely. */
    private static String norm(String s) {
        if (s == null) return "";
        return s.toLowerCase(Locale.ROOT).trim()
                .replaceAll("[أإآ]", "ا").replace('ة', 'ه').replace('ى', 'ي')
                .replaceAll("[\\u064B-\\u0652]", "");
    }

    private static String reqString(Map<String, Object> b, String key) {
        Object v = b.get(key);
        if (!(v instanceof String s) || s.isBlank()) throw bad(key + " is required");
        return s.trim();
    }

    private static String optString(Map<String, Object> b, String key) {
        Object v = b.get(key);
        if (v != null && !(v instanceof String)) throw bad(key + " must be a string");
        return (String) v;
    }

    private static Number number(Map<String, Object> b, String key, boolean required) {
        Object v = b.get(key);
        if (v == null) {
            if (required) throw bad(key + " is required");
            return null;
        }
        if (!(v instanceof Number n) || n.doubleValue() < 0) throw bad(key + " must be a non-negative number");
        return n;
    }

    private static long flag(Map<String, Object> b, String key) {
        long v = num(b.get(key));
        if (v != 0 && v != 1) throw bad(key + " must be 0 or 1");
        return v;
    }

    private static boolean subscriptionExpired(Map<String, Object> store) {
        String end = str(store.get("subscription_end"));
        if (blank(end)) return true;
        try {
            return LocalDate.parse(end.substring(0, Math.min(10, end.length()))).isBefore(today());
        } catch (DateTimeParseException e) {
            return true;
        }
    }

    /** Reads the expiry formats the dashboard understands; a bare date means the end of that day. */
    private static Instant parseExpiry(String s) {
        String v = s.trim();
        try {
            if (v.length() == 10) return LocalDate.parse(v).atTime(23, 59, 59).toInstant(ZoneOffset.UTC);
            String base = v.endsWith("Z") ? v.substring(0, v.length() - 1) : v;
            return LocalDateTime.parse(base).toInstant(ZoneOffset.UTC);
        } catch (DateTimeParseException e) {
            throw bad("expires_at must look like yyyy-MM-dd'T'HH:mm:ss'Z' or yyyy-MM-dd");
        }
    }

    private static boolean expired(Map<String, Object> row) {
        String exp = str(row.get("expires_at"));
        if (blank(exp)) return false;
        try {
            return !parseExpiry(exp).isAfter(Instant.now());
        } catch (ApiError e) {
            return false;
        }
    }

    // ── Auth ────────────────────────────────────────────────────────────────

    /** The store id behind the request's Bearer token, or 401. */
    private long auth(Req r) {
        String h = r.ex.getRequestHeaders().getFirst("Authorization");
        String token = h == null ? "" : h.trim();
        if (token.regionMatches(true, 0, "Bearer", 0, 6)) token = token.substring(6).trim();
        else token = "";
        Long storeId = token.isEmpty() ? null : sessions.get(token);
        if (storeId == null) throw new ApiError(401, "UNAUTHORIZED", "missing or unknown token");
        return storeId;
    }

    /** The store in path param i, after checking that the token belongs to it (401/403). */
    private Map<String, Object> owned(Req r, int i) {
        long storeId = auth(r);
        if (storeId != r.p(i)) throw new ApiError(403, "FORBIDDEN", "token does not belong to store " + r.p(i));
        return store(storeId);
    }

    private Object login(Req r) {
        Map<String, Object> b = r.json();
        String user = optString(b, "username"), pass = optString(b, "password");
        for (Map<String, Object> l : t("logins")) {
            if (user != null && pass != null && user.trim().equals(l.get("username")) && pass.trim().equals(l.get("password"))) {
                byte[] raw = new byte[24];
                random.nextBytes(raw);
                StringBuilder token = new StringBuilder();
                for (byte x : raw) token.append(String.format("%02x", x));
                long storeId = num(l.get("store_id"));
                sessions.put(token.toString(), storeId);
                return ok(obj("token", token.toString(), "store_id", storeId, "store_name", store(storeId).get("name")));
            }
        }
        throw new ApiError(401, "INVALID_CREDENTIALS", "wrong username or password");
    }

    // ── Catalogue ───────────────────────────────────────────────────────────

    private Map<String, Object> storeOut(Map<String, Object> s) {
        return pick(s, STORE_KEYS);
    }

    private Map<String, Object> productOut(Map<String, Object> p) {
        Map<String, Object> out = pick(p, PRODUCT_KEYS);
        Map<String, Object> s = find("stores", num(p.get("store_id")));
        if (s != null) {
            out.put("store_whatsapp", s.get("whatsapp"));
            out.put("currency_symbol", s.get("currency_symbol"));
        }
        return out;
    }

    private Map<String, Object> offerOut(Map<String, Object> o) {
        Map<String, Object> out = pick(o, OFFER_KEYS);
        Map<String, Object> s = find("stores", num(o.get("store_id")));
        if (s != null) {
            out.put("store_name", s.get("name"));
            if (s.get("logo_url") != null) out.put("store_logo", s.get("logo_url"));
            out.put("store_currency", s.get("currency_symbol"));
        }
        Map<String, Object> p = o.get("product_id") == null ? null : find("products", num(o.get("product_id")));
        if (p != null) {
            out.put("product_name", p.get("name"));
            if (p.get("image_url") != null) out.put("product_image", p.get("image_url"));
        }
        return out;
    }

    private static List<Map<String, Object>> sorted(List<Map<String, Object>> rows, String key) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        out.sort(Comparator.<Map<String, Object>>comparingLong(m -> num(m.get(key))).thenComparingLong(m -> num(m.get("id"))));
        return out;
    }

    private Object listCategories(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : sorted(t("categories"), "sort_order")) out.add(pick(c, List.of("id", "name", "icon", "sort_order")));
        return ok(out);
    }

    private Object listBanners(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : sorted(t("banners"), "sort_order")) if (num(b.get("is_active")) == 1) out.add(new LinkedHashMap<>(b));
        return ok(out);
    }

    /** Active signals; the app itself drops the ones whose expires_at has passed. */
    private Object listFlashSignals(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : t("flash_signals")) {
            if (num(f.get("is_active")) != 1) continue;
            Map<String, Object> m = new LinkedHashMap<>(f);
            Map<String, Object> s = find("stores", num(f.get("store_id")));
            if (s != null) m.put("store_name", s.get("name"));
            out.add(m);
        }
        return ok(out);
    }

    private static boolean inPlace(Map<String, Object> store, String city, String street) {
        if (city != null && !norm(city).equals(norm(str(store.get("city"))))) return false;
        return street == null || norm(street).equals(norm(str(store.get("street"))));
    }

    private Object listStores(Req r) {
        String q = r.q("q"), since = r.q("since");
        Instant after = null;
        if (since != null) {
            try {
                after = Instant.from(TS.parse(since));
            } catch (DateTimeParseException e) {
                throw bad("since must look like yyyy-MM-dd'T'HH:mm:ss'Z'");
            }
        }
        boolean featured = "1".equals(r.q("featured"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : t("stores")) {
            if (!inPlace(s, r.q("city"), r.q("street"))) continue;
            if (q != null && !norm(str(s.get("name"))).contains(norm(q))) continue;
            if (featured && num(s.get("is_featured")) != 1) continue;
            if (after != null && !Instant.from(TS.parse(str(s.get("updated_at")))).isAfter(after)) continue;
            out.add(storeOut(s));
        }
        return paged(out, r, 20);
    }

    private Object updateStore(Req r) {
        Map<String, Object> s = owned(r, 0);
        Map<String, Object> b = r.json();
        Map<String, Object> changes = new LinkedHashMap<>();
        for (String k : List.of("name", "description", "whatsapp", "city", "street", "logo_url", "cover_url", "currency_symbol")) {
            if (!b.containsKey(k)) continue;
            String v = optString(b, k);
            if (blank(v) && List.of("name", "whatsapp", "city", "currency_symbol").contains(k)) throw bad(k + " must not be blank");
            changes.put(k, blank(v) && k.endsWith("_url") ? null : v);
        }
        if (b.containsKey("brand_color")) {
            String c = optString(b, "brand_color");
            if (c == null || !c.matches("#[0-9A-Fa-f]{6}")) throw bad("brand_color must look like #RRGGBB");
            changes.put("brand_color", c);
        }
        if (b.containsKey("working_hours_json")) {
            String hours = optString(b, "working_hours_json");
            try {
                castMap(GSON.fromJson(hours, MAP_TYPE));
            } catch (RuntimeException e) {
                throw bad("working_hours_json must be a string holding a JSON object");
            }
            changes.put("working_hours_json", hours);
        }
        if (b.containsKey("is_open_now")) changes.put("is_open_now", flag(b, "is_open_now"));
        if (changes.isEmpty()) throw bad("nothing to update");
        s.putAll(changes);
        s.put("updated_at", now());
        return ok(storeOut(s));
    }

    private Object clearStoreImage(Req r, String key) {
        Map<String, Object> s = owned(r, 0);
        s.put(key, null);
        s.put("updated_at", now());
        return ok(storeOut(s));
    }

    // ── Products ────────────────────────────────────────────────────────────

    private Object listProducts(Req r) {
        Map<String, Object> s = store(r.p(0));
        String section = r.q("section");
        boolean showHidden = "1".equals(r.q("show_hidden"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : newestFirst(t("products"))) {
            if (num(p.get("store_id")) != num(s.get("id"))) continue;
            if (!showHidden && num(p.get("is_active")) != 1) continue;
            if (section != null && !section.equals(String.valueOf(num(p.get("section_id"))))) continue;
            out.add(productOut(p));
        }
        return paged(out, r, 20);
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        out.sort(Comparator.<Map<String, Object>>comparingLong(m -> num(m.get("id"))).reversed());
        return out;
    }

    private Object getProduct(Req r) {
        Map<String, Object> s = store(r.p(0));
        Map<String, Object> p = childOf("products", r.p(1), r.p(0), "product");
        if (num(p.get("is_active")) != 1) throw notFound("product " + r.p(1) + " is hidden");
        Map<String, Object> out = productOut(p);
        out.put("store_name", s.get("name"));
        out.put("store_city", s.get("city"));
        out.put("store_street", s.get("street"));
        if (s.get("address") != null) out.put("store_address", s.get("address"));
        out.putIfAbsent("ar_compatible", 0L);
        return ok(out);
    }

    /** Validates and applies the product fields present in the body. */
    private void applyProduct(Map<String, Object> p, Map<String, Object> b, long storeId) {
        Map<String, Object> c = new LinkedHashMap<>();
        if (b.containsKey("name")) c.put("name", reqString(b, "name"));
        if (b.containsKey("description")) c.put("description", optString(b, "description"));
        for (String k : List.of("price", "price_before", "price_after")) if (b.containsKey(k)) c.put(k, number(b, k, k.equals("price")));
        if (b.containsKey("image_url")) c.put("image_url", blank(optString(b, "image_url")) ? null : optString(b, "image_url"));
        if (b.containsKey("images")) {
            String images = optString(b, "images");
            if (!blank(images)) {
                try {
                    for (Object u : GSON.fromJson(images, List.class)) if (!(u instanceof String)) throw bad("images must hold URLs");
                } catch (JsonParseException | ClassCastException e) {
                    throw bad("images must be a string holding a JSON array of URLs");
                }
            }
            c.put("images", images == null ? "" : images);
        }
        if (b.get("category_id") != null) {
            if (find("categories", num(b.get("category_id"))) == null) throw bad("unknown category_id");
            c.put("category_id", num(b.get("category_id")));
        } else if (b.containsKey("category_id")) c.put("category_id", null);
        if (b.get("section_id") != null) {
            c.put("section_id", ref(b, "section_id", "sections", storeId));
        } else if (b.containsKey("section_id")) c.put("section_id", null);
        if (b.containsKey("is_active")) c.put("is_active", flag(b, "is_active"));
        if (c.containsKey("price") && (p.get("price") == null || ((Number) p.get("price")).doubleValue() != ((Number) c.get("price")).doubleValue())) {
            c.put("price_updated_at", now());
        }
        p.putAll(c);
    }

    private Object addProduct(Req r) throws IOException {
        Map<String, Object> s = owned(r, 0);
        long storeId = num(s.get("id"));
        if (subscriptionExpired(s)) throw new ApiError(403, "SUBSCRIPTION_EXPIRED", "the store's subscription has ended");
        long count = t("products").stream().filter(p -> num(p.get("store_id")) == storeId).count();
        long limit = num(s.get("product_limit"));
        if (count >= limit) {
            throw new ApiError(403, "PRODUCT_LIMIT_REACHED", "product limit reached: the " + s.get("plan") + " plan allows " + limit + " products");
        }
        Map<String, Object> b = r.json();
        reqString(b, "name");
        number(b, "price", true);
        Map<String, Object> p = obj("store_id", storeId, "is_active", 1L, "images", "", "ar_compatible", 0L, "created_at", now());
        applyProduct(p, b, storeId);
        p.put("id", nextId("products"));
        t("products").add(p);
        return json(201, ok(productOut(p)));
    }

    private Object updateProduct(Req r) {
        Map<String, Object> s = owned(r, 0);
        Map<String, Object> p = childOf("products", r.p(1), num(s.get("id")), "product");
        Map<String, Object> b = r.json();
        if (b.isEmpty()) throw bad("nothing to update");
        Map<String, Object> copy = new LinkedHashMap<>(p);
        applyProduct(copy, b, num(s.get("id")));
        p.putAll(copy);
        return ok(productOut(p));
    }

    private Object hideProduct(Req r) {
        Map<String, Object> s = owned(r, 0);
        Map<String, Object> p = childOf("products", r.p(1), num(s.get("id")), "product");
        p.put("is_active", 0L);
        return ok(productOut(p));
    }

    private Object forceDeleteProduct(Req r) {
        Map<String, Object> s = owned(r, 0);
        Map<String, Object> p = childOf("products", r.p(1), num(s.get("id")), "product");
        t("products").remove(p);
        for (Map<String, Object> o : t("offers")) if (num(o.get("product_id")) == num(p.get("id"))) o.put("product_id", null);
        return okEmpty();
    }

    // ── Sections ────────────────────────────────────────────────────────────

    private Object listSections(Req r) {
        long storeId = num(store(r.p(0)).get("id"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> sec : sorted(t("sections"), "sort_order")) {
            if (num(sec.get("store_id")) == storeId && num(sec.get("is_active")) == 1) out.add(pick(sec, SECTION_KEYS));
        }
        return ok(out);
    }

    private Object addSection(Req r) {
        Map<String, Object> s = owned(r, 0);
        Map<String, Object> b = r.json();
        String name = reqString(b, "name");
        Number order = number(b, "sort_order", false);
        Map<String, Object> sec = obj("id", nextId("sections"), "store_id", num(s.get("id")), "name", name,
                "sort_order", order == null ? 0L : order.longValue(), "is_active", 1L);
        t("sections").add(sec);
        // The app reads the new section's id and name at the top level of the body.
        Map<String, Object> out = obj("success", true);
        out.putAll(sec);
        out.put("data", new LinkedHashMap<>(sec));
        return json(201, out);
    }

    private Object updateSection(Req r) {
        Map<String, Object> s = owned(r, 0);
        Map<String, Object> sec = childOf("sections", r.p(1), num(s.get("id")), "section");
        Map<String, Object> b = r.json();
        String name = reqString(b, "name");
        Number order = number(b, "sort_order", false);
        sec.put("name", name);
        if (order != null) sec.put("sort_order", order.longValue());
        return ok(pick(sec, SECTION_KEYS));
    }

    private Object deleteSection(Req r) {
        Map<String, Object> s = owned(r, 0);
        Map<String, Object> sec = childOf("sections", r.p(1), num(s.get("id")), "section");
        long used = t("products").stream().filter(p -> num(p.get("section_id")) == num(sec.get("id"))).count();
        if (used > 0) {
            throw new ApiError(409, "SECTION_NOT_EMPTY", "the section still has " + used + " products; move or delete those products first");
        }
        t("sections").remove(sec);
        return okEmpty();
    }

    // ── Offers ──────────────────────────────────────────────────────────────

    private Object listOffers(Req r) {
        String storeId = r.q("store_id");
        List<Map<String, Object>> rows = new ArrayList<>(t("offers"));
        rows.sort(Comparator.<Map<String, Object>, String>comparing(o -> String.valueOf(o.get("created_at")))
                .thenComparingLong(o -> num(o.get("id"))).reversed());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : rows) {
            Map<String, Object> s = find("stores", num(o.get("store_id")));
            if (s == null || expired(o) || !inPlace(s, r.q("city"), r.q("street"))) continue;
            if (storeId != null && !storeId.equals(String.valueOf(num(o.get("store_id"))))) continue;
            out.add(offerOut(o));
        }
        return ok(out);
    }

    private Object listStoreOffers(Req r) {
        long storeId = num(owned(r, 0).get("id"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : newestFirst(t("offers"))) if (num(o.get("store_id")) == storeId) out.add(offerOut(o));
        return ok(out);
    }

    private void applyOffer(Map<String, Object> o, Map<String, Object> b, long storeId) {
        Map<String, Object> c = new LinkedHashMap<>();
        if (b.containsKey("title")) c.put("title", reqString(b, "title"));
        if (b.containsKey("description")) c.put("description", optString(b, "description"));
        if (b.containsKey("price_after")) c.put("price_after", number(b, "price_after", true));
        if (b.containsKey("price_before")) c.put("price_before", number(b, "price_before", false));
        if (b.get("product_id") != null) {
            c.put("product_id", ref(b, "product_id", "products", storeId));
        } else if (b.containsKey("product_id")) c.put("product_id", null);
        if (b.containsKey("expires_at")) {
            String exp = optString(b, "expires_at");
            c.put("expires_at", blank(exp) ? null : TS.format(parseExpiry(exp)));
        }
        o.putAll(c);
    }

    private Object addOffer(Req r) {
        Map<String, Object> s = owned(r, 0);
        Map<String, Object> b = r.json();
        reqString(b, "title");
        number(b, "price_after", true);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", nextId("offers"));
        o.put("store_id", num(s.get("id")));
        o.put("created_at", now());
        applyOffer(o, b, num(s.get("id")));
        t("offers").add(o);
        return json(201, ok(offerOut(o)));
    }

    private Object updateOffer(Req r) {
        Map<String, Object> s = owned(r, 0);
        Map<String, Object> o = childOf("offers", r.p(1), num(s.get("id")), "offer");
        Map<String, Object> b = r.json();
        if (b.isEmpty()) throw bad("nothing to update");
        Map<String, Object> copy = new LinkedHashMap<>(o);
        applyOffer(copy, b, num(s.get("id")));
        o.putAll(copy);
        return ok(offerOut(o));
    }

    private Object deleteOffer(Req r) {
        Map<String, Object> s = owned(r, 0);
        t("offers").remove(childOf("offers", r.p(1), num(s.get("id")), "offer"));
        return okEmpty();
    }

    // ── Ratings ─────────────────────────────────────────────────────────────

    private Map<String, Object> ratingSummary(long storeId) {
        double sum = 0;
        int count = 0;
        for (Map<String, Object> row : t("ratings")) {
            if (num(row.get("store_id")) != storeId) continue;
            sum += num(row.get("rating"));
            count++;
        }
        return obj("average", count == 0 ? 0.0 : Math.round(sum / count * 10) / 10.0, "count", count);
    }

    private Object getRating(Req r) {
        Map<String, Object> m = ratingSummary(num(store(r.p(0)).get("id")));
        m.put("hidden", false);
        return ok(m);
    }

    private Object rateStore(Req r) {
        long storeId = num(store(r.p(0)).get("id"));
        Map<String, Object> b = r.json();
        Object rating = b.get("rating");
        if (!(rating instanceof Number n) || n.doubleValue() != Math.rint(n.doubleValue()) || n.intValue() < 1 || n.intValue() > 5) {
            throw bad("rating must be a whole number from 1 to 5");
        }
        String user = reqString(b, "user_identifier");
        t("ratings").removeIf(row -> num(row.get("store_id")) == storeId && user.equals(row.get("user_identifier")));
        t("ratings").add(obj("store_id", storeId, "user_identifier", user, "rating", n.longValue(), "created_at", now()));
        return ok(ratingSummary(storeId));
    }

    // ── Visits, views, analytics ────────────────────────────────────────────

    private void event(String type, long storeId, String idKey, Long id, Map<String, Object> extra) {
        Map<String, Object> e = obj("type", type, "store_id", storeId, "day", today().toString(), "at", now());
        if (idKey != null) e.put(idKey, id);
        if (extra != null && extra.get("source") instanceof String src) e.put("source", src);
        t("events").add(e);
    }

    private Object visitStore(Req r) {
        event("store_visit", num(store(r.p(0)).get("id")), null, null, null);
        return okEmpty();
    }

    private Object viewProduct(Req r) {
        Map<String, Object> p = find("products", r.p(0));
        if (p == null) throw notFound("product " + r.p(0) + " not found");
        event("product_view", num(p.get("store_id")), "product_id", num(p.get("id")), r.json());
        return okEmpty();
    }

    private Object viewOffer(Req r) {
        Map<String, Object> o = find("offers", r.p(0));
        if (o == null) throw notFound("offer " + r.p(0) + " not found");
        event("offer_view", num(o.get("store_id")), "offer_id", num(o.get("id")), r.json());
        return okEmpty();
    }

    private LocalDate[] range(Req r) {
        try {
            LocalDate to = r.q("to") == null ? today() : LocalDate.parse(r.q("to"));
            LocalDate from = r.q("from") == null ? to.minusDays(30) : LocalDate.parse(r.q("from"));
            if (from.isAfter(to)) throw bad("from must not be after to");
            return new LocalDate[] {from, to};
        } catch (DateTimeParseException e) {
            throw bad("from and to must look like yyyy-MM-dd");
        }
    }

    private static boolean within(Map<String, Object> e, LocalDate[] range) {
        LocalDate d = LocalDate.parse(str(e.get("day")));
        return !d.isBefore(range[0]) && !d.isAfter(range[1]);
    }

    /** Counts per day (only days that have events), oldest first. */
    private static List<Object> daily(List<Map<String, Object>> events) {
        TreeMap<String, Integer> days = new TreeMap<>();
        for (Map<String, Object> e : events) days.merge(str(e.get("day")), 1, Integer::sum);
        List<Object> out = new ArrayList<>();
        days.forEach((day, count) -> out.add(obj("day", day, "count", count)));
        return out;
    }

    /** The most viewed items of one kind: [{idKey, label, views}], most views first, at most 10. */
    private List<Object> top(List<Map<String, Object>> views, String idKey, String table, String label) {
        Map<Long, Integer> counts = new LinkedHashMap<>();
        for (Map<String, Object> e : views) counts.merge(num(e.get(idKey)), 1, Integer::sum);
        List<Map.Entry<Long, Integer>> entries = new ArrayList<>(counts.entrySet());
        entries.sort(Map.Entry.<Long, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Long, Integer> en : entries) {
            Map<String, Object> item = find(table, en.getKey());
            if (item == null || out.size() == 10) continue;
            out.add(obj(idKey, en.getKey(), label, item.get(label), "views", en.getValue()));
        }
        return out;
    }

    private Object storeAnalytics(Req r) {
        long storeId = num(owned(r, 0).get("id"));
        LocalDate[] range = range(r);
        LocalDate today = today();
        List<Map<String, Object>> visits = new ArrayList<>(), productViews = new ArrayList<>(), offerViews = new ArrayList<>();
        int todayCount = 0, weekCount = 0;
        for (Map<String, Object> e : t("events")) {
            if (num(e.get("store_id")) != storeId) continue;
            if (e.get("type").equals("store_visit")) {
                LocalDate d = LocalDate.parse(str(e.get("day")));
                if (d.equals(today)) todayCount++;
                if (!d.isBefore(today.minusDays(6)) && !d.isAfter(today)) weekCount++;
            }
            if (!within(e, range)) continue;
            switch (str(e.get("type"))) {
                case "store_visit" -> visits.add(e);
                case "product_view" -> productViews.add(e);
                case "offer_view" -> offerViews.add(e);
                default -> { }
            }
        }
        return ok(obj("summary", obj("today", todayCount, "week", weekCount, "total", visits.size()),
                "dailyVisits", daily(visits),
                "topProducts", top(productViews, "product_id", "products", "name"),
                "topOffers", top(offerViews, "offer_id", "offers", "title")));
    }

    private Object productAnalytics(Req r) {
        long storeId = auth(r);
        Map<String, Object> p = find("products", r.p(0));
        if (p == null) throw notFound("product " + r.p(0) + " not found");
        if (num(p.get("store_id")) != storeId) throw new ApiError(403, "FORBIDDEN", "the product belongs to another store");
        LocalDate[] range = range(r);
        List<Map<String, Object>> views = new ArrayList<>();
        for (Map<String, Object> e : t("events")) {
            if ("product_view".equals(e.get("type")) && num(e.get("product_id")) == num(p.get("id")) && within(e, range)) views.add(e);
        }
        return ok(obj("total", views.size(), "dailyViews", daily(views)));
    }

    // ── Search ──────────────────────────────────────────────────────────────

    private Object search(Req r) {
        String q = r.q("q") == null ? "" : norm(r.q("q"));
        String city = r.q("city"), street = r.q("street");
        List<Map<String, Object>> products = new ArrayList<>();
        // A query also matches a product's category name, and a store that holds such a product.
        Set<Long> categoryStores = new HashSet<>();
        for (Map<String, Object> p : t("products")) {
            Map<String, Object> s = find("stores", num(p.get("store_id")));
            if (q.isEmpty() || s == null || num(p.get("is_active")) != 1 || !inPlace(s, city, street)) continue;
            Map<String, Object> c = find("categories", num(p.get("category_id")));
            boolean inCategory = c != null && norm(str(c.get("name"))).contains(q);
            if (inCategory) categoryStores.add(num(s.get("id")));
            if (inCategory || norm(str(p.get("name"))).contains(q)) products.add(p);
        }
        // Names starting with the query come first, then the rest by id.
        products.sort(Comparator.<Map<String, Object>, Boolean>comparing(p -> !norm(str(p.get("name"))).startsWith(q))
                .thenComparingLong(p -> num(p.get("id"))));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> p : products) {
            Map<String, Object> s = find("stores", num(p.get("store_id")));
            Map<String, Object> m = productOut(p);
            m.put("store_name", s.get("name"));
            m.put("whatsapp", s.get("whatsapp"));
            items.add(m);
        }
        List<Object> stores = new ArrayList<>();
        Set<String> found = new HashSet<>();
        for (Map<String, Object> p : products) found.add(str(p.get("name")));
        for (Map<String, Object> s : t("stores")) {
            if (q.isEmpty() || !inPlace(s, city, street)) continue;
            if (!norm(str(s.get("name"))).contains(q) && !categoryStores.contains(num(s.get("id")))) continue;
            stores.add(storeOut(s));
            found.add(str(s.get("name")));
        }
        Map<String, Object> out = paged(items, r, 20);
        out.put("stores", stores);
        out.put("no_results", items.isEmpty() && stores.isEmpty());
        String ai = settings.getOrDefault("ai_search_enabled", "0");
        out.put("ai_suggestions", ai.equals("1") || ai.equals("true") ? related(q, found) : List.of());
        return out;
    }

    /** A word without the Arabic article, to compare stems. */
    private static String stem(String word) {
        return word.startsWith("ال") && word.length() > 3 ? word.substring(2) : word;
    }

    /**
     * Names of categories, stores and products related to the query: they share a word with it, or
     * a word of theirs starts with the first three letters of a query word (article dropped). Names
     * already among the results are left out.
     */
    private List<String> related(String q, Set<String> found) {
        List<String> keys = new ArrayList<>();
        for (String w : q.split("\\s+")) if (stem(w).length() >= 2) keys.add(stem(w));
        Set<String> out = new LinkedHashSet<>();
        List<String> names = new ArrayList<>();
        for (Map<String, Object> c : sorted(t("categories"), "sort_order")) names.add(str(c.get("name")));
        for (Map<String, Object> s : t("stores")) names.add(str(s.get("name")));
        for (Map<String, Object> p : t("products")) if (num(p.get("is_active")) == 1) names.add(str(p.get("name")));
        for (String name : names) {
            if (name == null || found.contains(name) || norm(name).equals(q) || out.size() == 5) continue;
            for (String w : norm(name).split("\\s+")) {
                String ws = stem(w);
                boolean hit = keys.stream().anyMatch(k -> ws.equals(k) || (ws.length() >= 3 && k.length() >= 3 && ws.startsWith(k.substring(0, 3))));
                if (hit) {
                    out.add(name);
                    break;
                }
            }
        }
        return new ArrayList<>(out);
    }

    private Object suggestions(Req r) {
        String q = r.q("q") == null ? "" : norm(r.q("q"));
        List<String> starts = new ArrayList<>(), contains = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Map<String, Object> p : t("products")) if (num(p.get("is_active")) == 1) names.add(str(p.get("name")));
        for (Map<String, Object> s : t("stores")) names.add(str(s.get("name")));
        for (String name : names) {
            if (q.isEmpty() || name == null) continue;
            if (norm(name).startsWith(q)) starts.add(name);
            else if (norm(name).contains(q)) contains.add(name);
        }
        Set<String> out = new LinkedHashSet<>(starts);
        out.addAll(contains);
        return ok(new ArrayList<>(out).subList(0, Math.min(8, out.size())));
    }

    // ── Users' writes ───────────────────────────────────────────────────────

    private Object storeRequest(Req r) {
        Map<String, Object> b = r.json();
        for (String k : List.of("store_name", "whatsapp", "username", "password")) reqString(b, k);
        String user = reqString(b, "username");
        for (String table : List.of("logins", "store_requests")) {
            for (Map<String, Object> row : t(table)) {
                if (user.equalsIgnoreCase(String.valueOf(row.get("username")))) throw new ApiError(409, "USERNAME_TAKEN", "the username is already taken");
            }
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", nextId("store_requests"));
        for (String k : List.of("store_name", "owner_name", "phone", "whatsapp", "city", "region", "street",
                "username", "password", "plan", "fcm_token", "description")) {
            String v = optString(b, k);
            row.put(k, v == null ? null : v.trim());
        }
        row.put("status", "pending");
        row.put("created_at", now());
        t("store_requests").add(row);
        return json(201, ok(pick(row, List.of("id", "store_name", "username", "status", "created_at"))));
    }

    private Object deliveryOrder(Req r) {
        Map<String, Object> b = r.json();
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", nextId("delivery_orders"));
        row.put("message_text", reqString(b, "message_text"));
        for (String k : List.of("address", "phone", "notes", "city")) row.put(k, optString(b, k));
        String items = optString(b, "items_json");
        if (items != null) {
            try {
                GSON.fromJson(items, List.class);
            } catch (JsonParseException e) {
                throw bad("items_json must be a string holding a JSON array");
            }
        }
        row.put("items_json", items);
        for (String k : List.of("total_usd", "total_syr")) {
            Number n = number(b, k, false);
            row.put(k, n == null ? 0.0 : n.doubleValue());
        }
        row.put("status", "new");
        row.put("created_at", now());
        t("delivery_orders").add(row);
        return json(201, ok(pick(row, List.of("id", "status", "created_at"))));
    }

    private Object registerToken(Req r) {
        Map<String, Object> b = r.json();
        String token = reqString(b, "token");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("token", token);
        for (String k : List.of("city", "region", "platform")) row.put(k, optString(b, k));
        String ownerType = optString(b, "owner_type");
        row.put("owner_type", blank(ownerType) ? "anonymous" : ownerType);
        row.put("owner_id", b.get("owner_id") == null ? 0L : num(b.get("owner_id")));
        row.put("updated_at", now());
        List<Map<String, Object>> tokens = t("tokens");
        tokens.removeIf(x -> token.equals(x.get("token")));
        tokens.add(row);
        return ok(pick(row, List.of("token", "owner_type", "owner_id")));
    }

    // ── Promotions ──────────────────────────────────────────────────────────

    private Object listPromotions(Req r) {
        long storeId = num(owned(r, 0).get("id"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : t("promotions")) if (num(p.get("store_id")) == storeId) rows.add(pick(p, PROMOTION_KEYS));
        rows.sort(Comparator.<Map<String, Object>, String>comparing(p -> String.valueOf(p.get("submitted_at")))
                .thenComparingLong(p -> num(p.get("id"))).reversed());
        return paged(rows, r, 50);
    }

    private Object submitPromotion(Req r) {
        Map<String, Object> s = owned(r, 0);
        long storeId = num(s.get("id"));
        if (subscriptionExpired(s)) throw new ApiError(403, "SUBSCRIPTION_EXPIRED", "the store's subscription has ended");
        if (num(s.get("promotions_enabled")) != 1) throw new ApiError(403, "FEATURE_DISABLED", "promotions are not enabled for this store");
        String month = now().substring(0, 7);
        long used = t("promotions").stream().filter(p -> num(p.get("store_id")) == storeId
                && List.of("pending", "approved", "sent").contains(p.get("status"))
                && String.valueOf(p.get("submitted_at")).startsWith(month)).count();
        long cap = num(s.get("promotion_monthly_limit"));
        if (cap >= 0 && used >= cap) {
            throw new ApiError(403, "PROMOTION_LIMIT_REACHED", "this month's promotions are used up (" + cap + ")");
        }
        Map<String, Object> b = r.json();
        String type = optString(b, "type") == null ? "store" : optString(b, "type");
        if (!List.of("store", "product", "offer").contains(type)) throw bad("type must be store, product or offer");
        String scope = optString(b, "scope") == null ? "all" : optString(b, "scope");
        if (!List.of("all", "city").contains(scope)) throw bad("scope must be all or city");
        Object target = b.get("target_id") == null ? null : ref(b, "target_id", type.equals("offer") ? "offers" : "products", storeId);
        String city = blank(optString(b, "target_city")) ? str(s.get("city")) : optString(b, "target_city");
        Map<String, Object> p = obj("store_id", storeId, "type", type, "target_id", target,
                "title", reqString(b, "title"), "body", reqString(b, "body"), "scope", scope,
                "target_city", scope.equals("city") ? city : null, "status", "pending", "rejection_reason", null,
                "recipients_count", null, "submitted_at", now(), "sent_at", null);
        p.put("id", nextId("promotions"));
        t("promotions").add(p);
        return json(201, ok(pick(p, PROMOTION_KEYS)));
    }

    // ── Uploads, images, radio ──────────────────────────────────────────────

    private Object upload(Req r) {
        auth(r);
        String ct = r.ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = ct == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (ct == null || !ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || !bm.find()) {
            throw bad("expected multipart/form-data with a boundary");
        }
        if (r.body.length > MAX_UPLOAD) throw new ApiError(413, "TOO_LARGE", "the file is larger than 10 MB");
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            if (next < 0) break;
            Matcher name = Pattern.compile("(?i)content-disposition:[^\\r\\n]*[; ]name=\"([^\"]*)\"").matcher(head);
            if (name.find() && name.group(1).equals("file")) {
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
                if (data.length == 0) throw bad("the file part is empty");
                Matcher fn = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
                Matcher pt = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(head);
                String ext = fn.find() && fn.group(1).matches(".*\\.[A-Za-z0-9]{1,5}")
                        ? fn.group(1).substring(fn.group(1).lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : null;
                String type = pt.find() ? pt.group(1).trim().toLowerCase(Locale.ROOT) : null;
                if (ext == null) ext = IMAGE_TYPES.entrySet().stream().filter(e -> e.getValue().equals(type))
                        .map(Map.Entry::getKey).sorted().findFirst().orElse("bin");
                String served = IMAGE_TYPES.getOrDefault(ext, type != null ? type : "application/octet-stream");
                String file = (uploads.size() + 1) + "." + ext;
                uploads.put(file, new Blob(served, data));
                return ok(Map.of("url", base + "uploads/" + file));
            }
            pos = next + 2;
        }
        throw bad("no part named \"file\"");
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private Object getUpload(Req r) {
        Blob b = uploads.get(r.params.get(0));
        if (b == null) throw notFound("no such upload");
        return new Resp(200, b.type(), b.bytes());
    }

    /**
     * A solid-colour PNG: a "storeN-..." name takes store N's brand colour, any other name a colour
     * derived from the name. Names with "cover" or "banner" are wide.
     */
    private Object image(Req r) throws IOException {
        String name = r.params.get(0);
        if (!name.matches("[A-Za-z0-9_-]+\\.png")) throw notFound("no such image");
        Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.55f, 0.85f);
        Matcher m = Pattern.compile("^store(\\d+)-").matcher(name);
        if (m.find()) {
            Map<String, Object> s = find("stores", Long.parseLong(m.group(1)));
            String brand = s == null ? null : str(s.get("brand_color"));
            if (brand != null && brand.matches("#[0-9A-Fa-f]{6}")) color = Color.decode(brand);
        }
        boolean wide = name.contains("cover") || name.contains("banner");
        BufferedImage img = new BufferedImage(wide ? 320 : 128, wide ? 160 : 128, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Resp(200, "image/png", out.toByteArray());
    }

    /**
     * radio/N.wav for each station N in the radio_stations setting: a live stream, as a station
     * sends it — a 16-bit PCM mono sine tone with no end (WAV sizes 0xFFFFFFFF), written as fast as
     * the listener reads, until it hangs up or an hour of audio has gone out.
     */
    private Object radio(Req r) {
        Matcher m = Pattern.compile("(\\d+)\\.wav").matcher(r.params.get(0));
        List<?> stations;
        try {
            stations = GSON.fromJson(settings.getOrDefault("radio_stations", "[]"), List.class);
        } catch (JsonParseException e) {
            stations = List.of();
        }
        if (!m.matches() || Integer.parseInt(m.group(1)) < 1 || Integer.parseInt(m.group(1)) > stations.size()) {
            throw notFound("no such station");
        }
        int n = Integer.parseInt(m.group(1));
        int rate = 22050;
        double freq = 220.0 * (n + 1);
        return new Resp(200, "audio/wav", new byte[0], out -> {
            ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            head.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(-1)
                    .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                    .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(-1);
            try {
                out.write(head.array());
                ByteBuffer chunk = ByteBuffer.allocate(rate / 10 * 2).order(ByteOrder.LITTLE_ENDIAN);
                for (long i = 0; i < rate * 3600L; ) {
                    chunk.clear();
                    while (chunk.hasRemaining()) {
                        chunk.putShort((short) Math.round(Math.sin(2 * Math.PI * freq * i++ / rate) * 0.5 * Short.MAX_VALUE));
                    }
                    out.write(chunk.array());
                }
            } catch (IOException listenerHungUp) {
                // The station plays on for nobody.
            }
        });
    }
}
