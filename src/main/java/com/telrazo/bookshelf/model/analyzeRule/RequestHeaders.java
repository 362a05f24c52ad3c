package com.telrazo.bookshelf.model.analyzeRule;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers sent with plain HTTP requests.
 */
public class RequestHeaders {

    /**
     * A new, changeable map holding the User-Agent: userAgent, or the platform's own when it is
     * null or empty.
     */
    public static Map<String, String> getHeaderMap(String userAgent) {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", TextUtils.isEmpty(userAgent) ? defaultUserAgent() : userAgent);
        return headers;
    }

    private static String defaultUserAgent() {
        String agent = System.getProperty("http.agent");
        return TextUtils.isEmpty(agent) ? "Android" : agent;
    }
}
