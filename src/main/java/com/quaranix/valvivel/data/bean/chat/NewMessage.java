package com.quaranix.valvivel.data.bean.chat;

/**
 * Reply of "conversation::status" and the "message_new_unread" event: how many messages are
 * unread.
 */
public class NewMessage {
    private int unreadMessageCount;

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }
}
