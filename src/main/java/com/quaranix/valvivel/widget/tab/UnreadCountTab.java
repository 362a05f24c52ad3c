package com.quaranix.valvivel.widget.tab;

/**
 * A home tab page that shows the number of unread messages.
 */
public interface UnreadCountTab {

    void setUnreadCount(int count);
}
