// Part of the app-server stand-in (see AppServer.java): the api names of one area of the app.
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valvivel.encryptnet.net.data.NetConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The app-server stand-in's api names for customer-service conversations and their messages. It
 * keeps each caller's conversations (0: the visitor) and their messages; "conversation::start"
 * makes one the caller's current conversation, which "conversation::message:submit" posts to.
 * Customer service answers each message from the conversation's state, and its answers count as
 * unread until the caller reads the conversation.
 */
class ChatApis {
    /** One conversation and its messages, oldest first. */
    static class Conversation {
        long id;
        long owner;
        String title;
        boolean service;
        int unread;
        final List<JsonObject> messages = new ArrayList<>();
    }

    private static final int PAGE = 20;

    static void register(AppServer server) {
        Map<Long, Conversation> conversations = new HashMap<>();
        Map<Long, Long> current = new HashMap<>();

        server.add("conversation::start", (p, me) -> {
            Conversation c;
            if (p.has("userId") && p.get("userId").isJsonArray()) {
                List<String> names = new ArrayList<>();
                for (JsonElement id : p.getAsJsonArray("userId")) {
                    AppServer.User u = server.users.get(id.getAsLong());
                    if (u == null) throw new AppServer.ApiError(400, "用户不存在");
                    names.add(u.nickname);
                }
                if (names.isEmpty()) throw new AppServer.ApiError(400, "请选择聊天对象");
                c = new Conversation();
                c.id = server.ids.incrementAndGet();
                c.owner = owner(me);
                c.title = String.join("、", names);
                conversations.put(c.id, c);
            } else {
                long id = p.has("conversationId") ? p.get("conversationId").getAsLong() : 0;
                if (id <= 0) throw new AppServer.ApiError(400, "会话不存在");
                // An id the caller got from "conversation::user:service" is met here first.
                c = conversations.computeIfAbsent(id, k -> {
                    Conversation s = new Conversation();
                    s.id = k;
                    s.owner = owner(me);
                    s.title = "客服";
                    s.service = true;
                    return s;
                });
                if (c.owner != owner(me)) throw new AppServer.ApiError(NetConfig.ERROR_CODE.NOT_PERMISSION.code, "无权访问该会话");
            }
            current.put(owner(me), c.id);
            return conversion(c);
        });
        server.add("conversation::query", (p, me) -> {
            JsonArray page = new JsonArray();
            int skip = p.has("start") ? p.get("start").getAsInt() : 0;
            for (Conversation c : conversations.values()) {
                if (c.owner != owner(me)) continue;
                if (skip-- > 0) continue;
                if (page.size() < PAGE) page.add(conversion(c));
            }
            return page;
        });
        server.add("conversation::message:query", (p, me) -> {
            Conversation c = conversations.get(p.has("conversationId") ? p.get("conversationId").getAsLong() : 0);
            if (c == null || c.owner != owner(me)) throw new AppServer.ApiError(400, "会话不存在");
            long messageId = p.has("messageId") ? p.get("messageId").getAsLong() : 0;
            boolean before = !"after".equals(AppServer.str(p, "type"));
            List<JsonObject> chosen = new ArrayList<>();
            for (JsonObject m : c.messages) {
                long id = m.get("id").getAsLong();
                if (before ? messageId == 0 || id < messageId : id > messageId) chosen.add(m);
            }
            if (before && chosen.size() > PAGE) chosen = chosen.subList(chosen.size() - PAGE, chosen.size());
            else if (!before && chosen.size() > PAGE) chosen = chosen.subList(0, PAGE);
            if (me != null) me.unreadMessageCount = Math.max(0, me.unreadMessageCount - c.unread);
            c.unread = 0;
            JsonArray out = new JsonArray();
            for (JsonObject m : chosen) out.add(m.deepCopy());
            return out;
        });
        server.add("conversation::message:submit", (p, me) -> {
            Long id = current.get(owner(me));
            Conversation c = id == null ? null : conversations.get(id);
            if (c == null) throw new AppServer.ApiError(400, "请先打开会话");
            String type = AppServer.str(p, "type");
            String field = "text".equals(type) ? "text" : "url".equals(type) ? "url" : "image".equals(type) ? "uri" : null;
            JsonObject content = p.has("content") && p.get("content").isJsonObject() ? p.getAsJsonObject("content") : null;
            String value = field == null || content == null ? null : AppServer.str(content, field);
            if (value == null || value.trim().isEmpty()) throw new AppServer.ApiError(400, "消息不能为空");
            JsonObject body = new JsonObject();
            body.addProperty(field, value);
            JsonObject sent = message(server, type, body, true, me == null ? "" : me.avatar);
            c.messages.add(sent);
            if (c.service) {
                int asked = 0;
                for (JsonObject m : c.messages) if (m.get("isMine").getAsBoolean()) asked++;
                JsonObject text = new JsonObject();
                text.addProperty("text", asked == 1 ? "您好，客服已收到您的消息，会尽快回复。" : "已收到您的第" + asked + "条消息。");
                c.messages.add(message(server, "text", text, false, ""));
                c.unread++;
                if (me != null) me.unreadMessageCount++;
            }
            return sent.deepCopy();
        });
    }

    private static JsonObject conversion(Conversation c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("title", c.title);
        o.addProperty("unreadCount", c.unread);
        return o;
    }

    private static JsonObject message(AppServer server, String type, JsonObject content, boolean mine, String avatar) {
        JsonObject m = new JsonObject();
        m.addProperty("id", server.ids.incrementAndGet());
        m.addProperty("type", type);
        m.add("content", content);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        m.addProperty("updateAt", f.format(new Date()));
        m.addProperty("isMine", mine);
        JsonObject user = new JsonObject();
        user.addProperty("avatar", avatar == null ? "" : avatar);
        m.add("user", user);
        return m;
    }

    private static long owner(AppServer.User me) {
        return me == null ? 0 : me.id;
    }
}
