package com.valvivel.encryptnet.net.dns;

import com.valvivel.encryptnet.net.data.NetConfig;

import okhttp3.HttpUrl;

/**
 * Finds the address of the app server. The address is the base URL setting (NetConfig); nothing
 * is looked up elsewhere, so the result follows that setting.
 */
public class DnsFinder {
    private static final DnsFinder INSTANCE = new DnsFinder();

    private volatile Result result;

    private DnsFinder() {
    }

    public static DnsFinder getInstance() {
        return INSTANCE;
    }

    /**
     * The server address for the current base URL setting.
     */
    public Result getResult() {
        String baseUrl = NetConfig.getBaseUrl();
        Result current = result;
        if (current == null || !current.baseUrl.equals(baseUrl)) {
            current = new Result(baseUrl);
            result = current;
        }
        return current;
    }

    public static class Result {
        private final String baseUrl;
        private final HttpUrl url;

        Result(String baseUrl) {
            this.baseUrl = baseUrl;
            this.url = HttpUrl.parse(baseUrl);
        }

        /**
         * Ends with "/".
         */
        public String getBaseUrl() {
            return baseUrl;
        }

        /**
         * False when the setting is not an http or https URL.
         */
        public boolean isAvailable() {
            return url != null;
        }

        /**
         * The parsed base URL, null when not available.
         */
        public HttpUrl getUrl() {
            return url;
        }
    }
}
