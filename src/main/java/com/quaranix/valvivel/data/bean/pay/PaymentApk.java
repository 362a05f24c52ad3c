/*
 * Holds the details of a payment plugin APK as five strings and makes them Parcelable, so a
 * PaymentApk can be carried inside a Payment. writeToParcel writes packageName, versionName,
 * keystoreHash, md5 and uri in that order, and the protected constructor reads them back in the
 * same order. A null field comes back as null.
 */
package com.quaranix.valvivel.data.bean.pay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The payment plugin APK of an app payment: where to download it (uri, checked by md5) and the
 * package, version and signing hash the installed plugin must have.
 */
public class PaymentApk implements Parcelable {
    private String packageName;
    private String versionName;
    private String keystoreHash;
    /**
     * md5 and keystoreHash are only stored here as strings; nothing in this class computes or
     * compares them.
     */
    private String md5;
    private String uri;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getKeystoreHash() {
        return keystoreHash;
    }

    public void setKeystoreHash(String keystoreHash) {
        this.keystoreHash = keystoreHash;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public PaymentApk() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        dest.writeString(this.versionName);
        dest.writeString(this.keystoreHash);
        dest.writeString(this.md5);
        dest.writeString(this.uri);
    }

    protected PaymentApk(Parcel in) {
        this.packageName = in.readString();
        this.versionName = in.readString();
        this.keystoreHash = in.readString();
        this.md5 = in.readString();
        this.uri = in.readString();
    }

    /**
     * When Payment calls readParcelable, this CREATOR is found through the PaymentApk class and
     * passes each Parcel to the protected constructor.
     */
    public static final Parcelable.Creator<PaymentApk> CREATOR = new Parcelable.Creator<PaymentApk>() {
        @Override
        public PaymentApk createFromParcel(Parcel source) {
            return new PaymentApk(source);
        }

        @Override
        public PaymentApk[] newArray(int size) {
            return new PaymentApk[size];
        }
    };
}
