/*
 * Holds the result of an update check and carries it between Android components as a Parcelable.
 * The fields are filled through the setters or by the Parcel constructor. writeToParcel and that
 * constructor must handle the five fields in the same order, because a Parcel is read back one
 * value after another with no field names.
 */
package com.telrazo.bookshelf.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of the reader's own update check: the download URLs, the latest version and its notes,
 * and whether it is newer than the installed one (upDate).
 */
public class UpdateInfoBean implements Parcelable {
    private String url;
    private String cartoon_url;
    private String lastVersion;
    private String detail;
    /**
     * Travels through the parcel as a single byte, 1 for true and 0 for false.
     */
    private boolean upDate;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCartoon_url() {
        return cartoon_url;
    }

    public void setCartoon_url(String cartoon_url) {
        this.cartoon_url = cartoon_url;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isUpDate() {
        return upDate;
    }

    public void setUpDate(boolean upDate) {
        this.upDate = upDate;
    }

    public UpdateInfoBean() {
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor needing special parcel handling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is url, cartoon_url, lastVersion, detail, upDate. Adding or moving a field
        // here without the same change in the Parcel constructor shifts every later value on read.
        dest.writeString(this.url);
        dest.writeString(this.cartoon_url);
        dest.writeString(this.lastVersion);
        dest.writeString(this.detail);
        dest.writeByte(this.upDate ? (byte) 1 : (byte) 0);
    }

    protected UpdateInfoBean(Parcel in) {
        this.url = in.readString();
        this.cartoon_url = in.readString();
        this.lastVersion = in.readString();
        this.detail = in.readString();
        // Any nonzero byte reads back as true, matching the 1 written above.
        this.upDate = in.readByte() != 0;
    }

    /**
     * Android finds this field by name when unparceling, so it must stay public, static and called
     * CREATOR.
     */
    public static final Parcelable.Creator<UpdateInfoBean> CREATOR = new Parcelable.Creator<UpdateInfoBean>() {
        @Override
        public UpdateInfoBean createFromParcel(Parcel source) {
            return new UpdateInfoBean(source);
        }

        @Override
        public UpdateInfoBean[] newArray(int size) {
            // The new array holds only nulls; callers fill it afterwards.
            return new UpdateInfoBean[size];
        }
    };
}
