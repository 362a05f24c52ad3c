/*
 * Holds one install task as the server returns it, with two nested holders: the user's own
 * submission state and the APK to fetch. DlTask itself is not Parcelable; only its ApkBean is, so
 * the app details can be passed on alone while the task stays where it was loaded.
 */
package com.quaranix.valvivel.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A "try an app to get VIP" task from "install::query". duration is the VIP reward in seconds.
 * me is this user's own record for the task, null when the user has not submitted it yet.
 */
public class DlTask {
    /**
     * The server id of the task; it is a primitive, so it reads 0 until set.
     */
    private long id;
    private String title;
    private String label;
    private List<String> memo;
    // 示例截图
    private List<String> image;
    private long duration;
    /**
     * The download link sits on the task rather than in ApkBean, so it is not carried through the
     * parcel with the app details.
     */
    private String downloadUrl;
    private ApkBean apk;
    /**
     * Callers must check getMe() for null before reading its flags.
     */
    private Me me;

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

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<String> getMemo() {
        return memo;
    }

    public void setMemo(List<String> memo) {
        this.memo = memo;
    }

    public List<String> getImage() {
        return image;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public ApkBean getApk() {
        return apk;
    }

    public void setApk(ApkBean apk) {
        this.apk = apk;
    }

    public Me getMe() {
        return me;
    }

    public void setMe(Me me) {
        this.me = me;
    }

    /**
     * The user's submission: processed once reviewed, valid when the review accepted it.
     */
    public static class Me {
        /**
         * A submission that is processed but not valid was reviewed and rejected; one not yet
         * processed is still waiting, whatever isValid holds.
         */
        private boolean isProcessed;
        private boolean isValid;

        public boolean isProcessed() {
            return isProcessed;
        }

        public void setProcessed(boolean processed) {
            isProcessed = processed;
        }

        public boolean isValid() {
            return isValid;
        }

        public void setValid(boolean valid) {
            isValid = valid;
        }
    }

    /**
     * The app to try. It is handed to ApkDownloadService2 through an Intent; size (bytes) and md5
     * check the downloaded file.
     */
    public static class ApkBean implements Parcelable {
        private String title;
        private String icon;
        /**
         * The size is a primitive long, so a missing value reads as 0 rather than null.
         */
        private long size;
        private String md5;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public ApkBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written as title, icon, size, md5; the Parcel constructor below reads
            // them in the same order, and both sides must change together when a field is added.
            dest.writeString(this.title);
            dest.writeString(this.icon);
            dest.writeLong(this.size);
            dest.writeString(this.md5);
        }

        protected ApkBean(Parcel in) {
            this.title = in.readString();
            this.icon = in.readString();
            this.size = in.readLong();
            this.md5 = in.readString();
        }

        /**
         * Lets the receiving side of an Intent rebuild the ApkBean from its parcel; newArray
         * serves typed array reads.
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
