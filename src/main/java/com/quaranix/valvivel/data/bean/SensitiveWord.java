package com.quaranix.valvivel.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A server sensitive word ("badword::query"). A public word is added to the filter; a non-public
 * one withdraws an earlier word of the same title, so equality is by title.
 */
public class SensitiveWord {
    private String title;
    @SerializedName("public")
    private boolean isPublic;
    private Date updateAt;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SensitiveWord)) return false;
        String other = ((SensitiveWord) o).title;
        return title == null ? other == null : title.equals(other);
    }

    @Override
    public int hashCode() {
        return title == null ? 0 : title.hashCode();
    }
}
