package com.quaranix.valvivel.data.bean;

/**
 * A hot search keyword from "search::keyword".
 */
public class HotSearch {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
