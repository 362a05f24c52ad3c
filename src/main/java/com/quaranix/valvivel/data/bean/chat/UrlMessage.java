/*
 * Holds the link of a url message; it is Serializable so that a Message holding it can be
 * serialized.
 */
package com.quaranix.valvivel.data.bean.chat;

import java.io.Serializable;

/**
 * The body of a "url" message.
 */
public class UrlMessage implements Serializable {
    private String url;

    public UrlMessage() {
    }

    public UrlMessage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
