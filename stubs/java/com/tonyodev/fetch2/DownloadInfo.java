// Stand-in for the Fetch download library (com.tonyodev.fetch2), written from this app's calls,
// not the library. No registry serves the library.
package com.tonyodev.fetch2;

/**
 * The running state of one download; listeners get copies (snapshot) of it.
 */
final class DownloadInfo implements Download {
    private final String url;
    private final String file;
    private volatile long total;
    private volatile long downloaded;

    DownloadInfo(String url, String file) {
        this.url = url;
        this.file = file;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getFile() {
        return file;
    }

    @Override
    public int getProgress() {
        long size = total;
        long done = downloaded;
        if (size < 1) {
            return -1;
        }
        if (done >= size) {
            return 100;
        }
        return (int) (done * 100 / size);
    }

    @Override
    public long getTotal() {
        return total;
    }

    long getDownloaded() {
        return downloaded;
    }

    void setTotal(long total) {
        this.total = total;
    }

    void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    DownloadInfo snapshot() {
        DownloadInfo copy = new DownloadInfo(url, file);
        copy.total = total;
        copy.downloaded = downloaded;
        return copy;
    }

    @Override
    public String toString() {
        return "Download(url=" + url + ", file=" + file + ", downloaded=" + downloaded
                + ", total=" + total + ", progress=" + getProgress() + ")";
    }
}
