// Part of the app-server stand-in (see AppServer.java): the api names of one area of the app.
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** The app-server stand-in's api names for the content the tabs, search, readers and players ask for (hot reads, tags, keywords, content reports, comments). */
class ContentApis {
    /** Hot reads per page, as the app's paged lists take them. */
    static final int PAGE = 20;

    static void register(AppServer server) {
        registerReading(server);
        // Hot reads (data/hotreads.json, at the book site's address) of a type, most read first,
        // of one tag if asked, from the start offset; orderBy "rand" shuffles them.
        server.add("content::query", (p, me) -> {
            List<JsonObject> reads = new ArrayList<>();
            for (JsonObject r : hotReads(server)) {
                if (matches(p, "type", AppServer.str(r, "type")) && (!p.has("tag") || r.getAsJsonArray("tags").contains(p.get("tag")))) {
                    reads.add(r);
                }
            }
            reads.sort((a, b) -> b.get("reads").getAsInt() - a.get("reads").getAsInt());
            if ("rand".equals(AppServer.str(p, "orderBy"))) java.util.Collections.shuffle(reads, new Random());
            int start = p.has("start") ? Math.max(p.get("start").getAsInt(), 0) : 0;
            JsonArray page = new JsonArray();
            for (int i = start; i < reads.size() && i < start + PAGE; i++) page.add(reads.get(i));
            return page;
        });
        // The tags of the hot reads of a type, each once, in order of first use.
        server.add("content::tag", (p, me) -> {
            JsonArray tags = new JsonArray();
            for (JsonObject r : hotReads(server)) {
                if (!matches(p, "type", AppServer.str(r, "type"))) continue;
                for (JsonElement tag : r.getAsJsonArray("tags")) if (!tags.contains(tag)) tags.add(tag);
            }
            return tags;
        });
        // Hot keywords (data/keywords.json) of a type ("" or none: all), by their sort value.
        server.add("search::keyword", (p, me) -> {
            List<JsonObject> words = new ArrayList<>();
            for (JsonElement e : server.read("keywords.json").getAsJsonArray()) {
                if (matches(p, "type", AppServer.str(e.getAsJsonObject(), "type"))) words.add(e.getAsJsonObject());
            }
            boolean desc = "sort:desc".equals(AppServer.str(p, "orderBy"));
            words.sort((a, b) -> (desc ? -1 : 1) * (a.get("sort").getAsInt() - b.get("sort").getAsInt()));
            JsonArray out = new JsonArray();
            for (JsonObject w : words) out.add(w);
            return out;
        });
        // A searched keyword is counted: {title's count}.
        Map<String, Long> searched = new HashMap<>();
        server.add("search::history:submit", (p, me) -> {
            String title = AppServer.str(p, "title");
            if (title == null || title.trim().isEmpty()) throw new AppServer.ApiError(1, "empty keyword");
            JsonObject out = new JsonObject();
            synchronized (searched) {
                out.addProperty("count", searched.merge(title.trim(), 1L, Long::sum));
            }
            return out;
        });
    }

    /** True when the param has no value for name (or an empty one), or the same value. */
    private static boolean matches(JsonObject p, String name, String value) {
        String want = AppServer.str(p, name);
        return want == null || want.isEmpty() || want.equalsIgnoreCase(value);
    }

    private static List<JsonObject> hotReads(AppServer server) {
        List<JsonObject> out = new ArrayList<>();
        String site = server.site() == null ? "" : server.site().baseUrl();
        for (JsonElement e : server.read("hotreads.json").getAsJsonArray()) {
            out.add(JsonParser.parseString(e.toString().replace("{{site}}", site)).getAsJsonObject());
        }
        return out;
    }

    // ---- Reading and players (content rules, the live comment pool, coin payments, permission tutorial) ----

    /** The answers the readers, players and the permission tutorial ask for. */
    static void registerReading(AppServer server) {
        // A read or watch report: startRead answers the content's rule (data/contents.json, by its
        // path on the book site) for the caller, an app with the size and MD5 of its package;
        // other events are recorded and answer "none".
        List<JsonObject> reports = new ArrayList<>();
        server.add("content::submit", (p, me) -> {
            JsonObject content = p.has("content") && p.get("content").isJsonObject() ? p.getAsJsonObject("content") : new JsonObject();
            JsonObject rule = contentRule(server, AppServer.str(content, "url"));
            JsonObject out = new JsonObject();
            out.addProperty("contentId", rule.has("id") ? rule.get("id").getAsLong() : 0);
            if (!"startRead".equals(AppServer.str(p, "event"))) {
                synchronized (reports) {
                    reports.add(p);
                }
                out.addProperty("required", "none");
                return out;
            }
            String required = AppServer.str(rule, "required");
            JsonObject profile = server.profile(me);
            long balance = me == null ? 0 : me.balance;
            int level = profile.get("vipLevel").getAsInt();
            if ("vip".equals(required) && profile.get("isVip").getAsBoolean()
                    || "level".equals(required) && level >= rule.get("limit").getAsInt()) {
                required = "none";
            }
            out.addProperty("required", required);
            JsonObject app = rule.getAsJsonObject("app");
            if (app != null) PayApis.describeApk(app.getAsJsonObject("apk"), AppServer.str(app, "downloadUrl"));
            for (String k : new String[]{"title", "memo", "delay", "limit", "price", "app", "button"}) {
                if (rule.has(k) && !"none".equals(required)) out.add(k, rule.get(k));
            }
            if ("level".equals(required)) out.addProperty("user", level);
            if ("balance".equals(required)) out.addProperty("balance", balance);
            return out;
        });
        // The live rooms' comment pool (data/comments.json).
        server.add("content::comment:query", (p, me) -> server.read("comments.json"));
        // Pays amount coins (cents) from the caller's balance; refused when it has too few.
        server.add("user::balance:pay", (p, me) -> {
            long amount = p.has("amount") ? p.get("amount").getAsLong() : 0;
            if (me == null) throw new AppServer.ApiError(com.valvivel.encryptnet.net.data.NetConfig.ERROR_CODE.NEED_LOGIN.code, "请登录后操作");
            if (amount <= 0) throw new AppServer.ApiError(400, "金额错误");
            synchronized (server) {
                if (me.balance < amount) throw new AppServer.ApiError(400, "余额不足");
                me.balance -= amount;
            }
            JsonObject out = new JsonObject();
            out.addProperty("balance", me.balance);
            return out;
        });
        // How to grant the app's permissions, per phone brand (data/askpermissions.json).
        server.add("device::ask:permission", (p, me) -> server.read("askpermissions.json"));
    }

    /** The rule of the content at url (matched by its path on the book site), or the default rule. */
    static JsonObject contentRule(AppServer server, String url) {
        JsonObject all = server.read("contents.json").getAsJsonObject();
        String path = url == null ? "" : url.replaceFirst("^[a-z]+://[^/]+", "");
        for (JsonElement e : all.getAsJsonArray("contents")) {
            if (AppServer.str(e.getAsJsonObject(), "path").equals(path)) return e.getAsJsonObject();
        }
        return all.getAsJsonObject("default");
    }
    // ---- end of reading and players ----
}
