package com.telrazo.bookshelf.bean;

import java.util.List;

/**
 * One ad slot: the apps it advertises, whether it is on (enable 1) and how many minutes the app
 * must have been in the foreground before it shows.
 */
public class AdBean {
    private String id;
    private List<AdItem> apk;
    private long miniShowAdTime;
    private int enable;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<AdItem> getApk() {
        return apk;
    }

    public void setApk(List<AdItem> apk) {
        this.apk = apk;
    }

    public long getMiniShowAdTime() {
        return miniShowAdTime;
    }

    public void setMiniShowAdTime(long miniShowAdTime) {
        this.miniShowAdTime = miniShowAdTime;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
