package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The app-server stand-in's api names for analytics and exception reports, notes, device permission tips. */
class ReportApis {
    /** Notes per page, as the app's paged lists take them. */
    static final int PAGE = 20;

    static void register(AppServer server) {
        // report::event and report::exception: the records of each batch (a JSON list, handed on as
        // "list") are kept by kind; the answer is the number of records kept of that kind.
        for (String kind : new String[]{"report::event", "report::exception"}) {
            server.add(kind, (p, me) -> {
                List<JsonElement> kept = server.reports.computeIfAbsent(kind, k -> new ArrayList<>());
                if (p.has("list")) p.getAsJsonArray("list").forEach(kept::add);
                JsonObject answer = new JsonObject();
                answer.addProperty("count", kept.size());
                return answer;
            });
        }
        server.add("note::query", (p, me) -> {
            // The fixed notes first, then the newest first (ISO dates sort as text).
            List<JsonObject> notes = new ArrayList<>();
            for (JsonElement e : server.read("notes.json").getAsJsonArray()) notes.add(e.getAsJsonObject());
            notes.sort((a, b) -> a.get("fixed").getAsBoolean() != b.get("fixed").getAsBoolean()
                    ? (a.get("fixed").getAsBoolean() ? -1 : 1)
                    : AppServer.str(b, "createAt").compareTo(AppServer.str(a, "createAt")));
            int start = p.has("start") ? p.get("start").getAsInt() : 0;
            JsonArray page = new JsonArray();
            for (int i = Math.max(start, 0); i < notes.size() && i < start + PAGE; i++) page.add(notes.get(i));
            return page;
        });
    }
}
