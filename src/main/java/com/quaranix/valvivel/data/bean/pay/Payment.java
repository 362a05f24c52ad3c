/*
 * Describes how to pay one order and is Parcelable so it can be passed between screens.
 * writeToParcel writes type and url as strings and then nests the PaymentApk and the Params
 * through writeParcelable. The protected constructor reads the same four items back in the same
 * order. Which fields carry data depends on type; the others may be null, and a null apk or params
 * is written and read back as null.
 */
package com.quaranix.valvivel.data.bean.pay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How to pay a submitted order. type is "coupon" (buy a card code at url), "wxh5" or "alih5"
 * (pay on the web page at url) or "wxapp" (pay through the plugin apk with params).
 */
public class Payment implements Parcelable {
    private String type;
    private String url;
    private PaymentApk apk;
    private Params params;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public PaymentApk getApk() {
        return apk;
    }

    public void setApk(PaymentApk apk) {
        this.apk = apk;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public Payment() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.url);
        // writeParcelable records the object's class name before its contents, so the matching
        // readParcelable calls need a class loader that can find PaymentApk and Params.
        dest.writeParcelable(this.apk, flags);
        dest.writeParcelable(this.params, flags);
    }

    protected Payment(Parcel in) {
        this.type = in.readString();
        this.url = in.readString();
        // The class loaders come from the nested types, so these classes resolve even when the
        // Parcel's default loader cannot see app classes.
        this.apk = in.readParcelable(PaymentApk.class.getClassLoader());
        this.params = in.readParcelable(Params.class.getClassLoader());
    }

    /**
     * Rebuilds a Payment by passing the Parcel to the protected constructor; newArray returns an
     * array whose elements are all null.
     */
    public static final Parcelable.Creator<Payment> CREATOR = new Parcelable.Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel source) {
            return new Payment(source);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };

    /**
     * The extras handed to the payment plugin, each passed on as a String.
     */
    public static class Params implements Parcelable {
        /**
         * All seven values are kept as strings, timestamp included, so nothing here parses or
         * checks them; they pass through exactly as received.
         */
        private String appid;
        private String noncestr;
        private String packagename;
        private String partnerid;
        private String prepayid;
        private String sign;
        private String timestamp;

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public void setNoncestr(String noncestr) {
            this.noncestr = noncestr;
        }

        public String getPackagename() {
            return packagename;
        }

        public void setPackagename(String packagename) {
            this.packagename = packagename;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public void setPartnerid(String partnerid) {
            this.partnerid = partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public void setPrepayid(String prepayid) {
            this.prepayid = prepayid;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public Params() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The seven strings are written in declaration order, and the constructor below reads
            // them in that same order. Adding or moving a field means changing both methods in
            // step.
            dest.writeString(this.appid);
            dest.writeString(this.noncestr);
            dest.writeString(this.packagename);
            dest.writeString(this.partnerid);
            dest.writeString(this.prepayid);
            dest.writeString(this.sign);
            dest.writeString(this.timestamp);
        }

        protected Params(Parcel in) {
            this.appid = in.readString();
            this.noncestr = in.readString();
            this.packagename = in.readString();
            this.partnerid = in.readString();
            this.prepayid = in.readString();
            this.sign = in.readString();
            this.timestamp = in.readString();
        }

        /**
         * The outer Payment constructor calls readParcelable, which finds this CREATOR through the
         * Params class to rebuild the nested object.
         */
        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }
}
