// Part of the app-server stand-in (see AppServer.java): the api names of one area of the app.
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The app-server stand-in's api names for orders, coupons, invites and tasks (nothing here marks a
 * user paid). An order it creates stays unpaid: there is no payment provider behind it. Its codes,
 * tasks and invites are kept per caller (0: the visitor).
 */
class PayApis {
    /** One submitted order. Nothing in the stand-in sets paid. */
    static class Order {
        long id;
        long owner;
        long goodsId;
        boolean paid;
    }

    private static final int PAGE = 20;

    static void register(AppServer server) {
        Map<Long, Order> orders = new HashMap<>();
        Map<Long, String> inviteCodes = new HashMap<>();
        Map<Long, Long> invitedBy = new HashMap<>();
        Map<Long, JsonArray> inviteResults = new HashMap<>();
        Map<String, JsonObject> installs = new HashMap<>();
        List<JsonObject> marketApps = new ArrayList<>();

        server.add("order::submit", (p, me) -> {
            long goodsId = num(p, "couponId");
            long modeId = num(p, "paymodeId");
            JsonObject all = server.read("goods.json").getAsJsonObject();
            JsonObject goods = null;
            for (String kind : new String[]{"vip", "balance", "app"}) {
                for (JsonElement g : all.getAsJsonArray(kind)) {
                    if (g.getAsJsonObject().get("id").getAsLong() == goodsId) goods = g.getAsJsonObject();
                }
            }
            if (goods == null) throw new AppServer.ApiError(400, "商品不存在");
            if (!goods.getAsJsonArray("allowPaymode").contains(new com.google.gson.JsonPrimitive(modeId))) {
                throw new AppServer.ApiError(400, "不支持该支付方式");
            }
            JsonObject mode = null;
            for (JsonElement m : all.getAsJsonArray("paymode")) {
                if (m.getAsJsonObject().get("id").getAsLong() == modeId) mode = m.getAsJsonObject();
            }
            Order order = new Order();
            order.id = server.ids.incrementAndGet();
            order.owner = owner(me);
            order.goodsId = goodsId;
            orders.put(order.id, order);
            JsonObject payment = new JsonObject();
            payment.addProperty("type", AppServer.str(mode, "type"));
            // The payment way is an outside page; the stand-in's page only says the order is unpaid.
            payment.addProperty("url", "data:text/html;charset=utf-8,order%20" + order.id + "%20not%20paid");
            if (mode.has("plugin")) pluginPayment(payment, mode.getAsJsonObject("plugin"), order.id);
            JsonObject id = new JsonObject();
            id.addProperty("id", order.id);
            JsonObject answer = new JsonObject();
            answer.add("payment", payment);
            answer.add("order", id);
            return answer;
        });
        server.add("order::paid:result", (p, me) -> {
            Order order = orders.get(num(p, "orderId"));
            if (order == null || order.owner != owner(me)) throw new AppServer.ApiError(400, "订单不存在");
            JsonObject status = new JsonObject();
            status.addProperty("isPaid", order.paid);
            return status;
        });

        server.add("coupon::query", (p, me) -> {
            JsonArray all = server.read("coupons.json").getAsJsonArray();
            JsonArray page = new JsonArray();
            for (int i = (int) num(p, "start"); i < all.size() && page.size() < PAGE; i++) page.add(all.get(i));
            return page;
        });
        server.add("coupon::cash:submit", (p, me) -> {
            String identity = AppServer.str(p, "identity");
            if (identity == null || identity.trim().isEmpty()) throw new AppServer.ApiError(400, "请输入兑换码");
            for (JsonElement t : server.read("coupons.json").getAsJsonArray()) {
                JsonObject ticket = t.getAsJsonObject();
                if (identity.trim().equals(AppServer.str(ticket, "identity"))
                        && ticket.get("isUsed").getAsBoolean()) {
                    throw new AppServer.ApiError(400, "兑换码已使用");
                }
            }
            throw new AppServer.ApiError(400, "兑换码无效");
        });

        server.add("install::query", (p, me) -> {
            JsonArray tasks = server.read("installs.json").getAsJsonArray();
            for (JsonElement t : tasks) {
                JsonObject mine = installs.get(owner(me) + ":" + t.getAsJsonObject().get("id").getAsLong());
                if (mine != null) t.getAsJsonObject().add("me", mine);
                describeApk(t.getAsJsonObject().getAsJsonObject("apk"), AppServer.str(t.getAsJsonObject(), "downloadUrl"));
            }
            return tasks;
        });
        server.add("install::submit", (p, me) -> {
            long id = num(p, "id");
            boolean known = false;
            for (JsonElement t : server.read("installs.json").getAsJsonArray()) {
                known |= t.getAsJsonObject().get("id").getAsLong() == id;
            }
            if (!known) throw new AppServer.ApiError(400, "任务不存在");
            if (!p.has("image") || !p.get("image").isJsonArray() || p.getAsJsonArray("image").size() == 0) {
                throw new AppServer.ApiError(400, "请上传截图");
            }
            String key = owner(me) + ":" + id;
            if (installs.containsKey(key)) throw new AppServer.ApiError(400, "已提交，请等待审核");
            // The review is done by people at the server; here it stays pending.
            JsonObject mine = new JsonObject();
            mine.addProperty("isProcessed", false);
            mine.addProperty("isValid", false);
            installs.put(key, mine);
            return new JsonObject();
        });

        server.add("invite::code", (p, me) -> {
            JsonObject code = new JsonObject();
            code.addProperty("code", inviteCode(inviteCodes, owner(me)));
            code.addProperty("url", "http://127.0.0.1/invite?code=" + code.get("code").getAsString());
            return code;
        });
        server.add("invite::submit", (p, me) -> {
            String code = AppServer.str(p, "code");
            if (code == null || code.trim().isEmpty()) throw new AppServer.ApiError(400, "请输入邀请码");
            Long inviter = null;
            for (Map.Entry<Long, String> e : inviteCodes.entrySet()) {
                if (e.getValue().equalsIgnoreCase(code.trim())) inviter = e.getKey();
            }
            if (inviter == null) throw new AppServer.ApiError(400, "邀请码不存在");
            if (inviter == owner(me)) throw new AppServer.ApiError(400, "不能填写自己的邀请码");
            if (invitedBy.containsKey(owner(me))) throw new AppServer.ApiError(400, "已填写过邀请码");
            invitedBy.put(owner(me), inviter);
            JsonObject result = new JsonObject();
            result.addProperty("nickname", me == null ? "游客" : me.nickname);
            result.addProperty("username", me == null ? "" : me.username);
            result.addProperty("createAt", iso(new Date()));
            inviteResults.computeIfAbsent(inviter, k -> new JsonArray()).add(result);
            return new JsonObject();
        });
        server.add("invite::result", (p, me) -> {
            JsonArray results = inviteResults.get(owner(me));
            return results == null ? new JsonArray() : results.deepCopy();
        });

        server.add("market::app:submit", (p, me) -> {
            if (num(p, "id") <= 0 || AppServer.str(p, "action") == null) throw new AppServer.ApiError(400, "参数错误");
            JsonObject app = p.deepCopy();
            app.addProperty("owner", owner(me));
            marketApps.add(app);
            return new JsonObject();
        });
    }

    /**
     * The payment-plugin app's part of an order: the plugin package to fetch (served here, with
     * its MD5) and the signed parameters the plugin is started with. No plugin answers here: the
     * order stays unpaid.
     */
    private static void pluginPayment(JsonObject payment, JsonObject plugin, long orderId) {
        JsonObject apk = new JsonObject();
        for (String key : new String[]{"packageName", "versionName", "keystoreHash", "uri"}) apk.add(key, plugin.get(key));
        apk.addProperty("md5", AppServer.md5(AppServer.apk(AppServer.str(plugin, "uri").substring("res/".length()))));
        payment.add("apk", apk);
        java.util.TreeMap<String, String> params = new java.util.TreeMap<>();
        params.put("appid", AppServer.str(plugin, "appid"));
        params.put("partnerid", AppServer.str(plugin, "partnerid"));
        params.put("packagename", AppServer.str(plugin, "packageName"));
        params.put("prepayid", "prepay" + orderId);
        params.put("noncestr", java.util.UUID.randomUUID().toString().replace("-", ""));
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        params.forEach((k, v) -> signed.append(k).append('=').append(v).append('&'));
        params.put("sign", AppServer.md5(signed.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        JsonObject json = new JsonObject();
        params.forEach(json::addProperty);
        payment.add("params", json);
    }

    /** Adds the size and MD5 of the package this server serves at url (res/<name>.apk) to its description. */
    static void describeApk(JsonObject apk, String url) {
        byte[] bytes = AppServer.apk(url.substring("res/".length()));
        apk.addProperty("size", bytes.length);
        apk.addProperty("md5", AppServer.md5(bytes));
    }

    /** The caller's code: made on first ask from the caller's id (the visitor's is 0). */
    private static String inviteCode(Map<Long, String> codes, long owner) {
        return codes.computeIfAbsent(owner, k -> "I" + Long.toString(k + 36 * 36 * 36, 36).toUpperCase(Locale.US));
    }

    private static long owner(AppServer.User me) {
        return me == null ? 0 : me.id;
    }

    private static long num(JsonObject p, String name) {
        JsonElement e = p.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static String iso(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }
}
