package appserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.valvivel.encryptnet.net.data.NetConfig;

/** The app-server stand-in's api names for accounts: register, sign in, sign out, profile edits, images. */
class AccountApis {
    static void register(AppServer server) {
        server.add("user::register", (p, me) -> {
            String username = AppServer.str(p, "username");
            String password = AppServer.str(p, "password");
            if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
                throw new AppServer.ApiError(400, "用户名和密码不能为空");
            }
            if (find(server, username) != null) throw new AppServer.ApiError(400, "用户名已存在");
            return server.register(username, password);
        });
        server.add("user::login", (p, me) -> {
            AppServer.User u = find(server, AppServer.str(p, "username"));
            if (u == null || !u.password.equals(AppServer.str(p, "password"))) {
                throw new AppServer.ApiError(400, "用户名或密码错误");
            }
            return server.token(u);
        });
        server.add("user::logout", (p, me) -> {
            if (me != null) server.sessions.values().removeIf(id -> id == me.id);
            return new JsonPrimitive(true);
        });
        server.add("user::profile:edit", (p, me) -> {
            signedIn(me);
            String phone = AppServer.str(p, "phone");
            if (phone != null && !phone.equals(me.phone)) {
                // The phone is bound for VIP users only, and no user of this stand-in is a VIP.
                throw new AppServer.ApiError(400, "绑定手机号需要VIP");
            }
            if (AppServer.str(p, "nickname") != null) me.nickname = AppServer.str(p, "nickname");
            if (AppServer.str(p, "avatar") != null) me.avatar = AppServer.str(p, "avatar");
            if (AppServer.str(p, "email") != null) me.email = AppServer.str(p, "email");
            return new JsonPrimitive(true);
        });
        server.add("attachment::image:submit", (p, me) -> {
            signedIn(me);
            String image = AppServer.str(p, "image");
            if (image == null || image.isEmpty()) throw new AppServer.ApiError(400, "图片为空");
            // Kept and served at <base>/images/<id>.jpg; the answer is that path (the app resolves it).
            String path = "images/" + server.ids.incrementAndGet() + ".jpg";
            server.images.put(path, java.util.Base64.getMimeDecoder().decode(image));
            JsonObject result = new JsonObject();
            result.addProperty("url", path);
            return result;
        });
    }

    private static AppServer.User find(AppServer server, String username) {
        for (AppServer.User u : server.users.values()) {
            if (u.username != null && u.username.equals(username)) return u;
        }
        return null;
    }

    private static void signedIn(AppServer.User me) {
        if (me == null) throw new AppServer.ApiError(NetConfig.ERROR_CODE.NEED_LOGIN.code, "请登录后操作");
    }
}
