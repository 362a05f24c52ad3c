/*
 * Plain holder for one entry of AdBean's apk list. Getters return the fields exactly as set, with
 * no checks, so any of them may be null.
 */
package com.telrazo.bookshelf.bean;

/**
 * One advertised app: its banner image and the APK to download.
 */
public class AdItem {
    private String imageUrl;
    private String packageName;
    private String downloadUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
