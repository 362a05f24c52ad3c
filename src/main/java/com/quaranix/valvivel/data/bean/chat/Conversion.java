package com.quaranix.valvivel.data.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat conversation ("conversation::start", "conversation::query"). It is passed to the chat
 * screen through an Intent.
 */
public class Conversion implements Parcelable {
    private long id;
    private String title;
    /** Messages not yet read; only from the server's lists, not kept through the Intent. */
    private int unreadCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public Conversion() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
    }

    protected Conversion(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<Conversion> CREATOR = new Parcelable.Creator<Conversion>() {
        @Override
        public Conversion createFromParcel(Parcel source) {
            return new Conversion(source);
        }

        @Override
        public Conversion[] newArray(int size) {
            return new Conversion[size];
        }
    };
}
