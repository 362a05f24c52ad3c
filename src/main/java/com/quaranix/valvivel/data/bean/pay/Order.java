/*
 * Pairs a Payment with an OrderId and makes the pair Parcelable, so it can travel inside an
 * Android Parcel. writeToParcel writes each part as a nested Parcelable. The protected constructor
 * reads them back in the same order, and CREATOR exposes that constructor to the framework.
 */
package com.quaranix.valvivel.data.bean.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class Order implements Parcelable {

    private Payment payment;
    private OrderId order;

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public OrderId getOrder() {
        return order;
    }

    public void setOrder(OrderId order) {
        this.order = order;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Payment is written before the order id. A Parcel is read in sequence and carries no
        // field names, so the constructor below must read in exactly this order.
        dest.writeParcelable(this.payment, flags);
        dest.writeParcelable(this.order, flags);
    }

    public Order() {
    }

    protected Order(Parcel in) {
        // Each read passes the class loader of the expected type so the nested object can be
        // rebuilt. Swapping these two reads would misread the data.
        this.payment = in.readParcelable(Payment.class.getClassLoader());
        this.order = in.readParcelable(OrderId.class.getClassLoader());
    }

    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
