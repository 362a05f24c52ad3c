/*
 * Describes one app update with a nested Version, and both are Parcelable so the whole object
 * crosses Intents as one value. writeToParcel and the Parcel constructor of each class mirror each
 * other field by field. UpdateBean writes its Version with writeParcelable and reads it back with
 * that class's loader, while the forced flag travels as one byte.
 */
package com.quaranix.valvivel.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app update: the APK at uri (size in bytes and md5 check the download) and the version it
 * brings. A forced update blocks the app until it is installed. It is passed to the update
 * screens and ApkDownloadService through Intents.
 */
public class UpdateBean implements Parcelable {
    /**
     * The id is boxed rather than primitive, as is size, so a missing id or size stays null after
     * JSON parsing instead of becoming 0.
     */
    private Long id;
    private boolean isForced;
    private Long size;
    private String uri;
    private String md5;
    private Version version;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isForced() {
        return isForced;
    }

    public void setForced(boolean forced) {
        isForced = forced;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public UpdateBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null Long null.
        dest.writeValue(this.id);
        // The flag travels as one byte, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeByte(this.isForced ? (byte) 1 : (byte) 0);
        dest.writeValue(this.size);
        dest.writeString(this.uri);
        dest.writeString(this.md5);
        // writeParcelable writes the class name before the contents, so readParcelable needs a
        // class loader that can find Version; a null version is written and read back as null.
        dest.writeParcelable(this.version, flags);
    }

    protected UpdateBean(Parcel in) {
        // readValue returns an Object that may be null, so the value is cast and kept as a boxed
        // Long; unboxing it here would throw on a null id.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.isForced = in.readByte() != 0;
        this.size = (Long) in.readValue(Long.class.getClassLoader());
        this.uri = in.readString();
        this.md5 = in.readString();
        // This must stay the last read, matching writeParcelable as the last write; reordering
        // either side misaligns the fields.
        this.version = in.readParcelable(Version.class.getClassLoader());
    }

    public static final Parcelable.Creator<UpdateBean> CREATOR = new Parcelable.Creator<UpdateBean>() {
        @Override
        public UpdateBean createFromParcel(Parcel source) {
            return new UpdateBean(source);
        }

        @Override
        public UpdateBean[] newArray(int size) {
            return new UpdateBean[size];
        }
    };

    /**
     * The version an update installs; memo is its change note.
     */
    public static class Version implements Parcelable {
        private Long id;
        private String memo;
        private int versionCode;
        private String versionName;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getMemo() {
            return memo;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public Version() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order matches the Version Parcel constructor: id, memo, versionCode,
            // versionName.
            dest.writeValue(this.id);
            dest.writeString(this.memo);
            // versionCode is a primitive int, so it is 0 when the server omits it.
            dest.writeInt(this.versionCode);
            dest.writeString(this.versionName);
        }

        protected Version(Parcel in) {
            this.id = (Long) in.readValue(Long.class.getClassLoader());
            this.memo = in.readString();
            this.versionCode = in.readInt();
            this.versionName = in.readString();
        }

        /**
         * Android needs this public static CREATOR for readParcelable in UpdateBean to rebuild the
         * Version.
         */
        public static final Parcelable.Creator<Version> CREATOR = new Parcelable.Creator<Version>() {
            @Override
            public Version createFromParcel(Parcel source) {
                return new Version(source);
            }

            @Override
            public Version[] newArray(int size) {
                return new Version[size];
            }
        };
    }
}
