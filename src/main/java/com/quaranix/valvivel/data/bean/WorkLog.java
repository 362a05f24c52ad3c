package com.quaranix.valvivel.data.bean;

import java.util.Date;
import java.util.List;

/**
 * One notice ("note::query"); fixed entries are pinned at the top. content holds its lines.
 */
public class WorkLog {
    private boolean fixed;
    private Date createAt;
    private List<String> content;

    public boolean getFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }
}
