package com.quaranix.valvivel.data.bean.chat;

/**
 * A message to send ("conversation::message:submit"): its type and the body (a TextMessage,
 * UrlMessage or ImageMessage), in the same shape the server sends messages back.
 */
public class SenderMessage {
    private String type;
    private Object content;

    public SenderMessage(String type, Object content) {
        this.type = type;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public Object getContent() {
        return content;
    }
}
