/*
 * Search keyword paired with a Date, parcelable so it can pass between Android components. The
 * one-argument constructor stamps the current time, and the two-argument one accepts any date,
 * including null.
 */
package com.telrazo.bookshelf.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class KeywordHistory implements Parcelable, Cloneable {
    private String keyword;
    private Date date;

    public KeywordHistory(String keyword) {
        this.keyword = keyword;
        this.date = new Date();
    }

    public KeywordHistory(String keyword, Date date) {
        this.keyword = keyword;
        this.date = date;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.keyword);
        // -1 marks a missing date; the Parcel constructor maps it back to null, so a null date
        // survives the round trip.
        dest.writeLong(date != null ? date.getTime() : -1);
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public KeywordHistory() {
    }

    protected KeywordHistory(Parcel in) {
        this.keyword = in.readString();
        // Must be read in the same position it was written, after the keyword string; -1 becomes
        // null, and any other value becomes a Date at that many milliseconds since the epoch.
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
    }

    public static final Parcelable.Creator<KeywordHistory> CREATOR = new Parcelable.Creator<KeywordHistory>() {
        @Override
        public KeywordHistory createFromParcel(Parcel source) {
            return new KeywordHistory(source);
        }

        @Override
        public KeywordHistory[] newArray(int size) {
            return new KeywordHistory[size];
        }
    };
}
