/*
 * Stand-in for the app's own server, which can't be had: a small working replacement on a loopback
 * port, for the tests and the start command (README). Every call is POST <base>/v1/ with
 * {api, param, pubdate}, sealed by the app's PayloadSealer, and is answered {status, msg, result},
 * sealed the same way for release builds. It keeps its own state (devices, users and their session
 * tokens, profiles, balances; nothing in it marks a user paid) and computes each answer from the
 * request and that state. What a real server keeps in its database is in stubs/server/data.
 * GET <base>/res/<name> serves its files: the release info of data/res, and any <name>.apk as a
 * package it makes from bytes (a zip naming the package), so that downloads and their MD5 checks run.
 * GET <base>/images/<id>.jpg serves the images uploaded to it.
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valvivel.encryptnet.net.crypto.PayloadSealer;
import com.valvivel.encryptnet.net.data.NetConfig;

import booksite.BookSite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppServer {
    /** One account: a visitor, or a user who registered with a name and password. */
    static class User {
        long id;
        String username;
        String password;
        String nickname;
        String avatar = "";
        String email = "";
        String phone = "";
        boolean isVisitor;
        long balance;
        int unreadMessageCount;
    }

    private final Path data;
    private final Gson gson = new Gson();
    final Map<Long, User> users = new HashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    private final List<JsonObject> devices = new ArrayList<>();
    final AtomicLong ids = new AtomicLong(1000);
    /** The visitor's account name, given out with the visitor's profile (one visitor per server). */
    private final String visitorName = "guest" + (3000000000L + ids.incrementAndGet());
    /** Files put under /res/ in place of those of data/res. */
    private final Map<String, byte[]> published = new HashMap<>();
    /** The images uploaded with attachment::image:submit, by their path (images/<id>.jpg). */
    final Map<String, byte[]> images = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    private final Map<Long, Long> serviceConversations = new HashMap<>();
    private final Map<String, Api> apis = new HashMap<>();
    /** The records that report::event and report::exception brought, by api name. */
    final Map<String, List<JsonElement>> reports = new HashMap<>();
    private HttpServer http;
    private BookSite site;
    /** Api names answered with this status instead (to try the app's error handling). */
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, JsonElement> failureResults = new HashMap<>();

    public AppServer(Path dataDir) {
        this.data = dataDir;
        SourceApis.register(this);
        ContentApis.register(this);
        AccountApis.register(this);
        PayApis.register(this);
        ChatApis.register(this);
        AdApis.register(this);
        ReportApis.register(this);
    }

    public AppServer() {
        this(Paths.get("stubs/server/data"));
    }

    /** Starts on a free loopback port, with the book site its sources read, and points the app at it. */
    public synchronized AppServer start() throws IOException {
        site = new BookSite().start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/v1/", this::handle);
        http.createContext("/res/", this::serveFile);
        http.createContext("/images/", this::serveImage);
        http.start();
        NetConfig.setBaseUrl(baseUrl());
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (site != null) site.stop();
    }

    /** The book site whose pages the sources' rules read. */
    public BookSite site() {
        return site;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The api names called so far, in order. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The records kept from the uploads of a report api, in order. */
    public synchronized List<JsonElement> reports(String api) {
        return new ArrayList<>(reports.getOrDefault(api, new ArrayList<>()));
    }

    /** From now on answers api with the given error status. */
    public synchronized void fail(String api, int status) {
        failures.put(api, status);
    }

    /** The same, the answer carrying the result too (as an UPDATE answer carries the update). */
    public synchronized void fail(String api, int status, String result) {
        fail(api, status);
        failureResults.put(api, JsonParser.parseString(result));
    }

    /** Puts a file under /res/ in place of the one of data/res, as the operator uploads a release. */
    public synchronized void publish(String name, String text) {
        published.put(name, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Adds coins to a user's balance, as a top-up paid elsewhere would (test code only). */
    public synchronized void credit(long userId, long coins) {
        users.get(userId).balance += coins;
    }

    public synchronized User user(long id) {
        return users.get(id);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject answer;
        String key = null;
        boolean release = false;
        try {
            if (!"POST".equals(exchange.getRequestMethod()) || auth == null) {
                throw new IllegalArgumentException("POST with Authorization only");
            }
            JsonObject params = JsonParser.parseString(PayloadSealer.open(auth, "")).getAsJsonObject();
            JsonObject request = JsonParser.parseString(PayloadSealer.open(body, "")).getAsJsonObject();
            release = "release".equals(str(params, "appBuildType"));
            key = PayloadSealer.keyOf(auth) + PayloadSealer.keyOf(body);
            answer = answer(str(request, "api"), request.get("param"), params);
        } catch (RuntimeException e) {
            answer = error(NetConfig.ERROR_CODE.UNKNOWN.code, "bad request: " + e.getMessage());
        }
        String text = answer.toString();
        if (release && key != null) text = PayloadSealer.seal(text, key).getFirst();
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/res/".length());
        byte[] body;
        synchronized (this) {
            body = published.get(name);
        }
        Path file = data.resolve("res").resolve(name).normalize();
        if (body == null && name.endsWith(".apk")) body = apk(name);
        if (body == null && !name.contains("..") && Files.isRegularFile(file)) body = Files.readAllBytes(file);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    private void serveImage(HttpExchange exchange) throws IOException {
        byte[] body;
        synchronized (this) {
            body = images.get(exchange.getRequestURI().getPath().substring(1));
        }
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    /** The package this server serves as res/<name>: a zip whose one entry names it (same bytes on each call). */
    public static byte[] apk(String name) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("META-INF/MANIFEST.MF");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("Manifest-Version: 1.0\nName: " + name + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** The MD5 of the bytes as 32 lowercase hex digits, as the app's file checks compute it. */
    public static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized JsonObject answer(String api, JsonElement param, JsonObject auth) {
        calls.add(api);
        Integer failure = failures.get(api);
        if (failure != null) {
            JsonObject answer = error(failure, "error " + failure);
            answer.add("result", failureResults.get(api));
            return answer;
        }
        JsonObject p = param != null && param.isJsonObject() ? param.getAsJsonObject() : new JsonObject();
        if (param != null && param.isJsonArray()) p.add("list", param);
        User me = sessionUser(auth);
        switch (api) {
            case "start":
                devices.add(p);
                return ok(read("start.json"));
            case "user::profile":
                return ok(profile(me));
            case "conversation::status": {
                JsonObject status = new JsonObject();
                status.addProperty("unreadMessageCount", me == null ? 0 : me.unreadMessageCount);
                return ok(status);
            }
            case "conversation::user:service": {
                JsonObject conversion = new JsonObject();
                conversion.addProperty("id", serviceConversation(me));
                conversion.addProperty("title", "客服");
                return ok(conversion);
            }
            case "badword::query":
                return ok(badWordsSince(p.has("lastUpdateTime") ? p.get("lastUpdateTime").getAsLong() : 0));
            case "order::pre":
                return ok(preOrder(str(p, "type"), me));
            case "source::query:updated":
                return ok(sourcesSince(p.has("lastUpdateTime") ? p.get("lastUpdateTime").getAsLong() : 0, p.has("id") ? p.get("id").getAsLong() : 0));
            default:
                Api handler = apis.get(api);
                if (handler == null) return error(NetConfig.ERROR_CODE.UNKNOWN.code, "unknown api " + api);
                try {
                    return ok(handler.answer(p, me));
                } catch (ApiError e) {
                    return error(e.status, e.getMessage());
                }
        }
    }

    /** An api of one area of the app: its result from the request's param and the caller (null: a visitor). */
    interface Api {
        JsonElement answer(JsonObject param, User me);
    }

    /** An answer with an error status and message. */
    static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** Adds the api names of one area. */
    void add(String name, Api api) {
        apis.put(name, api);
    }

    private User sessionUser(JsonObject auth) {
        String session = str(auth, "sessionId");
        if (session == null) return null;
        Long id = sessions.get(session);
        return id == null || !auth.has("userId") || auth.get("userId").getAsLong() != id ? null : users.get(id);
    }

    /** The customer-service conversation of the user (or of the visitors), made on first ask. */
    private long serviceConversation(User me) {
        long owner = me == null ? 0 : me.id;
        return serviceConversations.computeIfAbsent(owner, k -> ids.incrementAndGet());
    }

    /** Registers a user and opens a session: {userId, sessionId}. */
    synchronized JsonObject register(String username, String password) {
        User u = new User();
        u.id = ids.incrementAndGet();
        u.username = username;
        u.password = password;
        u.nickname = username;
        users.put(u.id, u);
        return token(u);
    }

    JsonObject token(User u) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, u.id);
        JsonObject t = new JsonObject();
        t.addProperty("userId", u.id);
        t.addProperty("sessionId", session);
        return t;
    }

    /** A signed-in user's profile, or the visitor's when no session is given. */
    JsonObject profile(User u) {
        JsonObject p = new JsonObject();
        if (u == null) {
            p.addProperty("username", visitorName);
            p.addProperty("nickname", "游客");
            p.addProperty("isVisitor", true);
        } else {
            p.addProperty("id", u.id);
            p.addProperty("username", u.username);
            p.addProperty("nickname", u.nickname);
            p.addProperty("avatar", u.avatar);
            p.addProperty("email", u.email);
            p.addProperty("phone", u.phone);
            p.addProperty("isVisitor", u.isVisitor);
            p.addProperty("balance", u.balance);
        }
        p.addProperty("isVip", false);
        p.addProperty("isTopVip", false);
        p.addProperty("isPaidApp", false);
        p.addProperty("vipLevel", 0);
        // Level 0, an unpaid user's, named as the rights table of goods.json names the unpaid column.
        p.addProperty("vipLevelName", read("goods.json").getAsJsonObject().getAsJsonArray("right").get(0).getAsJsonArray().get(1).getAsString());
        p.addProperty("vipDuration", 0);
        return p;
    }

    private JsonArray badWordsSince(long time) {
        JsonArray out = new JsonArray();
        for (JsonElement e : read("badwords.json").getAsJsonArray()) {
            if (date(str(e.getAsJsonObject(), "updateAt")) > time) out.add(e);
        }
        return out;
    }

    /** The source updates after the given time (seconds), oldest first; only the one with the id if an id is given. */
    private JsonArray sourcesSince(long time, long id) {
        JsonArray out = new JsonArray();
        for (JsonElement e : read("sources.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("updateAt").getAsLong() > time && (id <= 0 || e.getAsJsonObject().get("id").getAsLong() == id)) {
                out.add(JsonParser.parseString(e.toString().replace("{{site}}", site.baseUrl())));
            }
        }
        return out;
    }

    private JsonObject preOrder(String type, User me) {
        JsonObject goods = read("goods.json").getAsJsonObject();
        String kind = type == null ? "vip" : type;
        if (!goods.has(kind)) throw new IllegalArgumentException("no goods of type " + kind);
        JsonObject order = new JsonObject();
        order.addProperty("type", kind);
        order.add("list", goods.get(kind));
        order.add("paymode", goods.get("paymode"));
        order.add("user", profile(me));
        order.add("right", goods.get("right"));
        order.add("userMemo", goods.get("userMemo"));
        order.add("paymodeMemo", goods.get("paymodeMemo"));
        JsonObject start = read("start.json").getAsJsonObject().getAsJsonObject("functionSwitch");
        order.add("isOpenInvite", start.get("isOpenTaskInvite"));
        order.add("isOpenInstall", start.get("isOpenTaskInstall"));
        return order;
    }

    JsonElement read(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("missing data file " + name, e);
        }
    }

    private static long date(String iso) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(iso).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e instanceof JsonNull ? null : e.getAsString();
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject a = new JsonObject();
        a.addProperty("status", 0);
        a.addProperty("msg", "");
        a.add("result", result);
        return a;
    }

    private static JsonObject error(int status, String msg) {
        JsonObject a = new JsonObject();
        a.addProperty("status", status);
        a.addProperty("msg", msg);
        return a;
    }
}
