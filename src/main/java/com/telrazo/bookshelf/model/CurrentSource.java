package com.telrazo.bookshelf.model;

import com.telrazo.bookshelf.bean.BookSourceBean;

/**
 * The source last switched to from a change-source screen, the book it was for (name) and when
 * (time, milliseconds). Switching away again within a minute costs that source weight.
 */
public class CurrentSource {
    public static final CurrentSource Instance = new CurrentSource();

    private volatile BookSourceBean source;
    private volatile long time;
    private volatile String name;

    private CurrentSource() {
    }

    public BookSourceBean getSource() {
        return source;
    }

    public void setSource(BookSourceBean source) {
        this.source = source;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
