/*
 * Holds one entry of an incremental source sync: the source id, its change time, a deleted flag, a
 * VIP-only flag and the full source definition.
 */
package com.quaranix.valvivel.data.bean;

import com.telrazo.bookshelf.bean.BookSourceBean;

/**
 * One changed book source from "source::query:updated". updateAt is the server's change time,
 * the value the next query starts from.
 */
public class SourceUpdate {
    private long id;
    /**
     * This is a primitive long, so an entry that lacks it reads 0.
     */
    private long updateAt;
    /**
     * Both flags are primitive booleans, so an absent value parses as false, and such a record
     * counts as a live, non-VIP source.
     */
    private boolean isDeleted;
    private boolean isLimitVip;
    private BookSourceBean source;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public boolean isLimitVip() {
        return isLimitVip;
    }

    public void setLimitVip(boolean limitVip) {
        isLimitVip = limitVip;
    }

    public BookSourceBean getSource() {
        return source;
    }

    public void setSource(BookSourceBean source) {
        this.source = source;
    }
}
