/*
 * Lazily builds one shared Fetch download manager that runs at most ten downloads at once over an
 * OkHttp client made from the ImageUtils builder.
 */
package com.quaranix.valvivel.data.download;

import com.telrazo.bookshelf.help.AppContext;
import com.quaranix.valvivel.utils.ImageUtils;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import okhttp3.OkHttpClient;

public class FetchHolder {
    private static Fetch fetch;

    /**
     * Later calls reuse the first instance, so the configuration in createFetch is applied only
     * once per process.
     */
    public static Fetch getFetch() {
        if (fetch == null) {
            fetch = createFetch();
        }
        return fetch;
    }

    private static Fetch createFetch() {
        final OkHttpClient client = ImageUtils.createHttpClientBuilder().build();
        final FetchConfiguration configuration = new FetchConfiguration.Builder(AppContext.context)
                .setDownloadConcurrentLimit(10)
                .setHttpDownloader(new OkHttpDownloader(client))
                .build();
        Fetch fetch = Fetch.Impl.getInstance(configuration);
        return fetch;
    }
}
