package com.valvivel.encryptnet.net.data;

import android.content.Context;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.utils.DebugUtils;
import com.telrazo.bookshelf.help.AppContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings of the connection to the app server: its base address, the session sent with every
 * request, and the answer statuses the app handles globally.
 */
public class NetConfig {

    /**
     * Non-zero statuses of ResponseBean that the app handles app-wide (GlobalErrorHandler). Any
     * other non-zero status is an error shown by its msg.
     */
    public enum ERROR_CODE {
        /** The app has not started a session with the server ("start" must come first). */
        NOT_START(412),
        /** The user may not use this part of the app. */
        NOT_PERMISSION(403),
        /** The call needs a logged-in user. */
        NEED_LOGIN(401),
        /** A new version is required; result holds an UpdateBean. */
        UPDATE(426),
        /** The server failed in a way it did not classify. */
        UNKNOWN(500);

        public final int code;

        ERROR_CODE(int code) {
            this.code = code;
        }

        /**
         * Null for a status that is not one of these codes.
         */
        public static ERROR_CODE fromCode(int code) {
            for (ERROR_CODE errorCode : values()) {
                if (errorCode.code == code) {
                    return errorCode;
                }
            }
            return null;
        }
    }

    private static volatile String baseUrl;

    /**
     * Parameters that RequestConfig seals into the Authorization header of every request. Shared
     * and live: the session set here reaches the next request.
     */
    private static final Map<String, Object> requestParams = new ConcurrentHashMap<>();

    static {
        requestParams.put("appBuildType", DebugUtils.isReleaseBuild() ? "release" : "debug");
    }

    /**
     * The address set with setBaseUrl, otherwise the string resource server_base_url. Always ends
     * with "/".
     */
    public static String getBaseUrl() {
        String url = baseUrl;
        if (url != null) {
            return url;
        }
        Context context = AppContext.context;
        if (context == null) {
            throw new IllegalStateException("no app context to read server_base_url from");
        }
        return withSlash(context.getString(R.string.server_base_url));
    }

    /**
     * Points the app at another server; null goes back to the string resource.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url == null ? null : withSlash(url);
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    public static void setSession(long userId, String sessionId) {
        requestParams.put("userId", userId);
        if (sessionId != null) {
            requestParams.put("sessionId", sessionId);
        } else {
            requestParams.remove("sessionId");
        }
    }

    public static void clearSession() {
        requestParams.remove("userId");
        requestParams.remove("sessionId");
    }

    public static Map<String, Object> getRequestParams() {
        return requestParams;
    }
}
