package com.quaranix.valvivel.data.bean.chat;

import java.io.Serializable;
import java.util.Date;

/**
 * A chat message. The server sends its body under "content", typed by "type" ("text", "image",
 * "url"); GsonFactory.MessageDeserializer parses that body into the matching sub-message. Id 0
 * marks the local loading header of the list. Serializable, as it is returned in an Intent.
 */
public class Message implements Serializable {
    private long id;
    private String type;
    private Date updateAt;
    private boolean isMine;
    private User user;
    private transient boolean showHeaderLoading;
    private TextMessage textMessage;
    private UrlMessage urlMessage;
    private ImageMessage imageMessage;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }

    public boolean getIsMine() {
        return isMine;
    }

    public void setIsMine(boolean isMine) {
        this.isMine = isMine;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isShowHeaderLoading() {
        return showHeaderLoading;
    }

    public void setShowHeaderLoading(boolean showHeaderLoading) {
        this.showHeaderLoading = showHeaderLoading;
    }

    public TextMessage getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(TextMessage textMessage) {
        this.textMessage = textMessage;
    }

    public UrlMessage getUrlMessage() {
        return urlMessage;
    }

    public void setUrlMessage(UrlMessage urlMessage) {
        this.urlMessage = urlMessage;
    }

    public ImageMessage getImageMessage() {
        return imageMessage;
    }

    public void setImageMessage(ImageMessage imageMessage) {
        this.imageMessage = imageMessage;
    }

    /**
     * The sender of a message.
     */
    public static class User implements Serializable {
        private String avatar;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
