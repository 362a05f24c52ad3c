/*
 * Wraps a single long id and makes it Parcelable. writeToParcel and the Parcel constructor move
 * exactly that one long, and CREATOR hands the constructor to Android.
 */
package com.quaranix.valvivel.data.bean.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderId implements Parcelable{

    long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole parcelled form is one long, so a default-constructed OrderId round-trips with
        // id 0.
        dest.writeLong(this.id);
    }

    public OrderId() {
    }

    protected OrderId(Parcel in) {
        this.id = in.readLong();
    }

    public static final Parcelable.Creator<OrderId> CREATOR = new Parcelable.Creator<OrderId>() {
        @Override
        public OrderId createFromParcel(Parcel source) {
            return new OrderId(source);
        }

        @Override
        public OrderId[] newArray(int size) {
            return new OrderId[size];
        }
    };
}
