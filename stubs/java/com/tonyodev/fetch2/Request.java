// Stand-in for the Fetch download library (com.tonyodev.fetch2), written from this app's calls,
// not the library. No registry serves the library.
package com.tonyodev.fetch2;

/**
 * What to download (url) and where to write it (file, an absolute path).
 */
public class Request {
    private final String url;
    private final String file;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    String getFile() {
        return file;
    }

    /**
     * One download per url and file pair, as the library keys its downloads.
     */
    int getId() {
        return (url.hashCode() * 31) + file.hashCode();
    }
}
