/*
 * Mutable holder for the result of an APK download: the source URL, the local file path and an int
 * reason code, plus two public constants for success and error codes.
 */
package com.telrazo.bookshelf.bean;

public class ApkDownloadEvent {
    public static final int ACTION_DOWNLOAD_SUCCESS = 1;
    public static final int ACTION_DOWNLOAD_ERROR = 2;
    private String downloadUrl;
    private String downloadedFile;
    private int reason;

    /**
     * Stores all three values as given, with no null or range checks; each setter can replace a
     * value afterwards.
     */
    public ApkDownloadEvent(String downloadUrl, String downloadedFile, int reason) {
        this.downloadUrl = downloadUrl;
        this.downloadedFile = downloadedFile;
        this.reason = reason;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public String getDownloadedFile() {
        return downloadedFile;
    }

    public void setDownloadedFile(String downloadedFile) {
        this.downloadedFile = downloadedFile;
    }
}
