/*
 * Parcelable pair of a book source URL and a long time value, so it can travel in Android Intents
 * or Bundles. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * string then long.
 */
package com.telrazo.bookshelf.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BookSourceBeanState implements Parcelable {
    String bookSourceUrl;
    long fixedTime;

    public BookSourceBeanState(String bookSourceUrl, long fixedTime) {
        this.bookSourceUrl = bookSourceUrl;
        this.fixedTime = fixedTime;
    }

    public BookSourceBeanState() {
    }

    public String getBookSourceUrl() {
        return bookSourceUrl;
    }

    public void setBookSourceUrl(String bookSourceUrl) {
        this.bookSourceUrl = bookSourceUrl;
    }

    public long getFixedTime() {
        return fixedTime;
    }

    public void setFixedTime(long fixedTime) {
        this.fixedTime = fixedTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor below; a null URL is written as a null
     * string and reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bookSourceUrl);
        dest.writeLong(this.fixedTime);
    }

    protected BookSourceBeanState(Parcel in) {
        this.bookSourceUrl = in.readString();
        this.fixedTime = in.readLong();
    }

    /**
     * Android looks up this CREATOR field by name to rebuild instances, so renaming or removing it
     * breaks unparcelling.
     */
    public static final Parcelable.Creator<BookSourceBeanState> CREATOR = new Parcelable.Creator<BookSourceBeanState>() {
        @Override
        public BookSourceBeanState createFromParcel(Parcel source) {
            return new BookSourceBeanState(source);
        }

        @Override
        public BookSourceBeanState[] newArray(int size) {
            return new BookSourceBeanState[size];
        }
    };
}
