/*
 * Holds one ad's summary and flattens it into a Parcel. writeToParcel writes id, title, memo,
 * cover and the category list in that order, and the protected constructor, reached through
 * CREATOR, reads them back in the same order. The nullable id uses writeValue and readValue so
 * that null survives, and each category is rebuilt through AdCategory's own CREATOR.
 */
package com.quaranix.valvivel.data.bean.ad;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaranix.valvivel.data.bean.AdCategory;

import java.util.List;

/**
 * One ad in a list ("ad::query"). It is passed to the detail screen through an Intent.
 */
public class AdSimpleItem implements Parcelable {
    /**
     * A boxed Long, so null means the id is absent rather than 0.
     */
    private Long id;
    private String title;
    private String memo;
    private String cover;
    private List<AdCategory> category;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public List<AdCategory> getCategory() {
        return category;
    }

    public void setCategory(List<AdCategory> category) {
        this.category = category;
    }

    public AdSimpleItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.title);
        dest.writeString(this.memo);
        dest.writeString(this.cover);
        // A null list comes back as null from createTypedArrayList.
        dest.writeTypedList(this.category);
    }

    protected AdSimpleItem(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.title = in.readString();
        this.memo = in.readString();
        this.cover = in.readString();
        // createTypedArrayList builds a new list by passing each element to AdCategory.CREATOR.
        // This read must stay last to match the write order.
        this.category = in.createTypedArrayList(AdCategory.CREATOR);
    }

    public static final Parcelable.Creator<AdSimpleItem> CREATOR = new Parcelable.Creator<AdSimpleItem>() {
        @Override
        public AdSimpleItem createFromParcel(Parcel source) {
            return new AdSimpleItem(source);
        }

        @Override
        public AdSimpleItem[] newArray(int size) {
            return new AdSimpleItem[size];
        }
    };
}
