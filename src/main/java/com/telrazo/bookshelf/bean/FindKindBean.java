/*
 * Carries one find kind between screens as four strings (name, URL, group, tag) through a Parcel.
 * writeToParcel and the Parcel constructor use the same field order, and CREATOR builds new beans
 * from that Parcel.
 */
package com.telrazo.bookshelf.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One "find" kind of a book source: its name and URL from the source's ruleFindUrl, the source
 * name as group and the source URL as tag. It is passed to fragments in their arguments.
 */
public class FindKindBean implements Parcelable {
    private String kindName;
    private String kindUrl;
    private String group;
    private String tag;

    public String getKindName() {
        return kindName;
    }

    public void setKindName(String kindName) {
        this.kindName = kindName;
    }

    public String getKindUrl() {
        return kindUrl;
    }

    public void setKindUrl(String kindUrl) {
        this.kindUrl = kindUrl;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public FindKindBean() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because the bean writes no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.kindName);
        dest.writeString(this.kindUrl);
        dest.writeString(this.group);
        dest.writeString(this.tag);
    }

    /**
     * Reads the four strings back in write order; a field written as null comes back null.
     */
    protected FindKindBean(Parcel in) {
        this.kindName = in.readString();
        this.kindUrl = in.readString();
        this.group = in.readString();
        this.tag = in.readString();
    }

    /**
     * Required by Parcelable so that fragment arguments can be read back into beans; newArray
     * sizes typed arrays of them.
     */
    public static final Parcelable.Creator<FindKindBean> CREATOR = new Parcelable.Creator<FindKindBean>() {
        @Override
        public FindKindBean createFromParcel(Parcel source) {
            return new FindKindBean(source);
        }

        @Override
        public FindKindBean[] newArray(int size) {
            return new FindKindBean[size];
        }
    };
}
