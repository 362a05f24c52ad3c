// Part of the app-server stand-in (see AppServer.java): the api names of one area of the app.
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app-server stand-in's api names for ad categories, ads, their details and events, and the ad
 * slots of the app's bulletin (AdView: each slot's apps, whether it is on and the foreground
 * minutes before it shows).
 */
class AdApis {
    /** Page size of ad::query. */
    static final int PAGE = 20;

    static void register(AppServer server) {
        // Event counts of this server by "adId/materialId/event" (materialId empty for the ad itself)
        Map<String, Integer> events = new HashMap<>();
        server.add("ad::category", (p, me) -> ads(server).get("categories"));
        server.add("ad::apk:query", (p, me) -> ads(server).get("slots"));
        server.add("ad::query", (p, me) -> {
            long category = p.has("category") ? p.get("category").getAsLong() : 0;
            int start = p.has("start") ? p.get("start").getAsInt() : 0;
            JsonObject data = ads(server);
            JsonArray out = new JsonArray();
            int skipped = 0;
            for (JsonElement e : data.getAsJsonArray("ads")) {
                JsonObject ad = e.getAsJsonObject();
                JsonArray cats = categoriesOf(data, ad);
                if (category != 0 && !hasId(cats, category)) continue;
                if (skipped++ < start) continue;
                if (out.size() == PAGE) break;
                JsonObject item = new JsonObject();
                for (String k : new String[]{"id", "title", "memo", "cover"}) item.add(k, ad.get(k));
                item.add("category", cats);
                out.add(item);
            }
            return out;
        });
        server.add("ad::detail", (p, me) -> {
            JsonObject ad = find(server, p);
            JsonObject detail = new JsonObject();
            detail.add("content", ad.get("content"));
            return detail;
        });
        server.add("ad::event:submit", (p, me) -> {
            find(server, p.has("adId") ? idParam(p.get("adId")) : new JsonObject());
            String event = AppServer.str(p, "event");
            if (event == null) throw new AppServer.ApiError(400, "no event");
            String material = AppServer.str(p, "materialId");
            String key = p.get("adId").getAsLong() + "/" + (material == null ? "" : material) + "/" + event;
            JsonObject answer = new JsonObject();
            synchronized (events) {
                answer.addProperty("count", events.merge(key, 1, Integer::sum));
            }
            return answer;
        });
    }

    private static JsonObject ads(AppServer server) {
        return server.read("ads.json").getAsJsonObject();
    }

    private static JsonObject idParam(JsonElement id) {
        JsonObject o = new JsonObject();
        o.add("id", id);
        return o;
    }

    private static JsonObject find(AppServer server, JsonObject p) {
        if (!p.has("id") || p.get("id").isJsonNull()) throw new AppServer.ApiError(400, "no ad id");
        long id = p.get("id").getAsLong();
        for (JsonElement e : ads(server).getAsJsonArray("ads")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        throw new AppServer.ApiError(404, "no ad " + id);
    }

    /** The ad's categories as {id, title}. */
    private static JsonArray categoriesOf(JsonObject data, JsonObject ad) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ad.getAsJsonArray("category")) {
            for (JsonElement c : data.getAsJsonArray("categories")) {
                if (c.getAsJsonObject().get("id").getAsLong() == id.getAsLong()) out.add(c);
            }
        }
        return out;
    }

    private static boolean hasId(JsonArray cats, long id) {
        for (JsonElement c : cats) if (c.getAsJsonObject().get("id").getAsLong() == id) return true;
        return false;
    }
}
