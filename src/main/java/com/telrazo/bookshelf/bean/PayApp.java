/*
 * Parcelable app record holding an id, the APK details in the nested ApkBean, a download URL, two
 * price values, an open scheme string and a minimum open duration, each with a plain getter and
 * setter. PayApp writes its ApkBean through writeParcelable, which calls ApkBean's own
 * writeToParcel, and its Parcel constructor reads it back using ApkBean's class loader. Each class
 * must read its fields in exactly the order it writes them. The shown code gives no units for the
 * long price and duration values.
 */
package com.telrazo.bookshelf.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PayApp implements Parcelable {
    private long id;
    private ApkBean apk;
    private String downloadUrl;
    private long installPrice;
    private long openPrice;
    private String openSchema;
    private long openMinDuration;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ApkBean getApk() {
        return apk;
    }

    public void setApk(ApkBean apk) {
        this.apk = apk;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getInstallPrice() {
        return installPrice;
    }

    public void setInstallPrice(long installPrice) {
        this.installPrice = installPrice;
    }

    public long getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(long openPrice) {
        this.openPrice = openPrice;
    }

    public String getOpenSchema() {
        return openSchema;
    }

    public void setOpenSchema(String openSchema) {
        this.openSchema = openSchema;
    }

    public long getOpenMinDuration() {
        return openMinDuration;
    }

    public void setOpenMinDuration(long openMinDuration) {
        this.openMinDuration = openMinDuration;
    }

    /**
     * Writes seven values; the Parcel constructor below must read them in this same order and with
     * the same types, or every later field is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // writeParcelable records the nested object's class name before its fields, and a null apk
        // is written as a null marker that reads back as null.
        dest.writeParcelable(this.apk, flags);
        dest.writeString(this.downloadUrl);
        dest.writeLong(this.installPrice);
        dest.writeLong(this.openPrice);
        dest.writeString(this.openSchema);
        dest.writeLong(this.openMinDuration);
    }

    public PayApp() {
    }

    /**
     * Mirror of writeToParcel; a new field must be added at the same position in both methods.
     */
    protected PayApp(Parcel in) {
        this.id = in.readLong();
        // ApkBean's class loader lets the Parcel resolve the class name that writeParcelable
        // stored; with a loader that cannot see ApkBean, reading fails.
        this.apk = in.readParcelable(ApkBean.class.getClassLoader());
        this.downloadUrl = in.readString();
        this.installPrice = in.readLong();
        this.openPrice = in.readLong();
        this.openSchema = in.readString();
        this.openMinDuration = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this CREATOR by name when it rebuilds a PayApp from a Parcel, including when a
     * PayApp is nested inside another parcelled object.
     */
    public static final Parcelable.Creator<PayApp> CREATOR = new Parcelable.Creator<PayApp>() {
        @Override
        public PayApp createFromParcel(Parcel source) {
            return new PayApp(source);
        }

        @Override
        public PayApp[] newArray(int size) {
            return new PayApp[size];
        }
    };

    /**
     * Nested parcelable with the package name, md5 string, size, icon, version code and name,
     * keystore hash and title of an APK; it is parcelled inside PayApp and follows the same rule
     * that reads must match writes.
     */
    public static class ApkBean implements Parcelable {
        private String packageName;
        private String md5;
        private long size;
        private String icon;
        private long versionCode;
        private String versionName;
        private String keystoreHash;
        private String title;


        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public long getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(long versionCode) {
            this.versionCode = versionCode;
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

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Eight values, with strings and longs interleaved; ApkBean(Parcel) reads them back in
         * this exact sequence.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.packageName);
            dest.writeString(this.md5);
            dest.writeLong(this.size);
            dest.writeString(this.icon);
            dest.writeLong(this.versionCode);
            dest.writeString(this.versionName);
            dest.writeString(this.keystoreHash);
            dest.writeString(this.title);
        }

        public ApkBean() {
        }

        protected ApkBean(Parcel in) {
            this.packageName = in.readString();
            this.md5 = in.readString();
            this.size = in.readLong();
            this.icon = in.readString();
            this.versionCode = in.readLong();
            this.versionName = in.readString();
            this.keystoreHash = in.readString();
            this.title = in.readString();
        }

        /**
         * Used by readParcelable in PayApp's Parcel constructor once the class loader has resolved
         * ApkBean.
         */
        public static final Parcelable.Creator<ApkBean> CREATOR = new Parcelable.Creator<ApkBean>() {
            @Override
            public ApkBean createFromParcel(Parcel source) {
                return new ApkBean(source);
            }

            @Override
            public ApkBean[] newArray(int size) {
                return new ApkBean[size];
            }
        };
    }
}
