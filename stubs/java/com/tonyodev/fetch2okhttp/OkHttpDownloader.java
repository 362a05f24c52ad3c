// Stand-in for the Fetch download library (com.tonyodev.fetch2okhttp), written from this app's
// calls, not the library. No registry serves the library.
package com.tonyodev.fetch2okhttp;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Makes the HTTP requests of a Fetch instance with the given OkHttp client.
 */
public class OkHttpDownloader {
    private final OkHttpClient client;

    public OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    /**
     * A plain GET of url; the caller closes the response. Used by the stand-in's Fetch, not by the
     * app.
     */
    public Response execute(String url) throws IOException {
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }
}
