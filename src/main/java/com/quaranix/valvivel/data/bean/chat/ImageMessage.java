/*
 * Holds the uri of an image message; it is Serializable so that a Message holding it can be
 * serialized.
 */
package com.quaranix.valvivel.data.bean.chat;

import java.io.Serializable;

/**
 * The body of an "image" message.
 */
public class ImageMessage implements Serializable {
    private String uri;

    public ImageMessage() {
    }

    public ImageMessage(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
