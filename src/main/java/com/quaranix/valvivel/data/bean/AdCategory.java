/*
 * Holds an id and a title and can be written to and rebuilt from an Android Parcel, so it can
 * travel inside another parcel.
 */
package com.quaranix.valvivel.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ad category from "ad::category". It travels inside AdSimpleItem's parcel, so it is
 * Parcelable too. Id 0 is the local "全部" entry.
 */
public class AdCategory implements Parcelable {
    private long id;
    private String title;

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

    public AdCategory() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The title follows the id, and the Parcel constructor must read in this same order, or
        // the fields come back swapped or corrupt.
        dest.writeLong(this.id);
        dest.writeString(this.title);
    }

    protected AdCategory(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
    }

    /**
     * Android looks up CREATOR by this exact name to rebuild instances and typed arrays when
     * unparcelling.
     */
    public static final Parcelable.Creator<AdCategory> CREATOR = new Parcelable.Creator<AdCategory>() {
        @Override
        public AdCategory createFromParcel(Parcel source) {
            return new AdCategory(source);
        }

        @Override
        public AdCategory[] newArray(int size) {
            return new AdCategory[size];
        }
    };
}
