// Stand-in for the Fetch download library (com.tonyodev.fetch2), written from this app's calls,
// not the library. No registry serves the library.
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2okhttp.OkHttpDownloader;

/**
 * How a Fetch instance downloads: how many files at once, and with which HTTP downloader.
 */
public class FetchConfiguration {
    private final int downloadConcurrentLimit;
    private final OkHttpDownloader httpDownloader;

    private FetchConfiguration(int downloadConcurrentLimit, OkHttpDownloader httpDownloader) {
        this.downloadConcurrentLimit = downloadConcurrentLimit;
        this.httpDownloader = httpDownloader;
    }

    int getDownloadConcurrentLimit() {
        return downloadConcurrentLimit;
    }

    OkHttpDownloader getHttpDownloader() {
        return httpDownloader;
    }

    public static class Builder {
        private int downloadConcurrentLimit = 1;
        private OkHttpDownloader httpDownloader;

        /**
         * The library keeps its download records in a database of this context; the stand-in
         * keeps them in memory and does not use it.
         */
        public Builder(Context context) {
        }

        public Builder setDownloadConcurrentLimit(int downloadConcurrentLimit) {
            this.downloadConcurrentLimit = Math.max(1, downloadConcurrentLimit);
            return this;
        }

        public Builder setHttpDownloader(OkHttpDownloader httpDownloader) {
            this.httpDownloader = httpDownloader;
            return this;
        }

        public FetchConfiguration build() {
            if (httpDownloader == null) {
                throw new IllegalStateException("an http downloader is needed");
            }
            return new FetchConfiguration(downloadConcurrentLimit, httpDownloader);
        }
    }
}
