/*
 * Holds the text of a text message; it is Serializable so that a Message holding it can be
 * serialized.
 */
package com.quaranix.valvivel.data.bean.chat;

import java.io.Serializable;

/**
 * The body of a "text" message.
 */
public class TextMessage implements Serializable {
    private String text;

    public TextMessage() {
    }

    public TextMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
