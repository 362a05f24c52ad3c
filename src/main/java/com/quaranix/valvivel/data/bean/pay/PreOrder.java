/*
 * Holds the data for a pre-order step and moves it between Android components as a Parcel: goods
 * on offer, allowed payment modes, user info, a grid of term titles, two memo texts and two flags.
 * GoodsDetail and Mode are nested Parcelables. PreOrder writes them as typed lists and rebuilds
 * them through their CREATOR fields. Each writeToParcel must handle the same fields in the same
 * order as its matching protected constructor, because a Parcel carries no field names. The
 * String[][] field is written by hand as a row count followed by one string list per row.
 */
package com.quaranix.valvivel.data.bean.pay;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaranix.valvivel.data.bean.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 预下单信息
 */
public class PreOrder implements Parcelable {
    // 商品类型
    private String type;
    // 商品信息
    private List<GoodsDetail> list;
    // 支付方式
    private List<Mode> paymode;
    // 用户信息
    private UserInfo user;
    // 签约条款标题
    private String[][] right;
    // 支付说明
    private String userMemo;
    // 支付方式说明
    private String paymodeMemo;
    // 是否邀请状态
    private boolean isOpenInvite;
    // 是否安装新手包
    private boolean isOpenInstall;

    /**
     * Each row is its own String array, and rows may differ in length. After a parcel round trip,
     * a null or empty grid comes back as null.
     */
    public String[][] getRight() {
        return right;
    }

    public void setRight(String[][] right) {
        this.right = right;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public String getUserMemo() {
        return userMemo;
    }

    public String getPaymodeMemo() {
        return paymodeMemo;
    }

    public void setPaymodeMemo(String paymodeMemo) {
        this.paymodeMemo = paymodeMemo;
    }

    public void setUserMemo(String userMemo) {
        this.userMemo = userMemo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<GoodsDetail> getList() {
        return list;
    }

    public void setList(List<GoodsDetail> list) {
        this.list = list;
    }

    public List<Mode> getPaymode() {
        return paymode;
    }

    public void setPaymode(List<Mode> paymode) {
        this.paymode = paymode;
    }

    public boolean isOpenInvite() {
        return isOpenInvite;
    }

    public void setOpenInvite(boolean openInvite) {
        isOpenInvite = openInvite;
    }

    public boolean isOpenInstall() {
        return isOpenInstall;
    }

    public void setOpenInstall(boolean openInstall) {
        isOpenInstall = openInstall;
    }

    /**
     * Describes one purchasable item. The class is static, so its CREATOR can build it from a
     * parcel without a PreOrder instance.
     */
    public static class GoodsDetail implements Parcelable {
        // 支付方式类型
        private List<Integer> allowPaymode;
        // 会员系列背景路径
        private String banner;
        // banner主题色 rgb
        private String bannerColor;
        // 会员时长 天
        private long duration;
        // 会员id
        private long id;
        // 会员标签
        private String label;
        // 会员等级
        private int level;
        // 会员等级标签
        private String levelName;
        // 描述文本
        private String memo;
        // 原价
        private long normalPrice;
        // 价格 结算
        private long price;
        // 产品名称
        private String title;
        // 开通会员类型
        private String type;
        // 是否开启折扣
        private boolean isOpenDiscount;
        // 折扣时长 天
        private long discountDuration;

        public List<Integer> getAllowPaymode() {
            return allowPaymode;
        }

        public void setAllowPaymode(List<Integer> allowPaymode) {
            this.allowPaymode = allowPaymode;
        }

        public String getBanner() {
            return banner;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        public String getBannerColor() {
            return bannerColor;
        }

        public void setBannerColor(String bannerColor) {
            this.bannerColor = bannerColor;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getLevelName() {
            return levelName;
        }

        public void setLevelName(String levelName) {
            this.levelName = levelName;
        }

        public String getMemo() {
            return memo;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        public long getNormalPrice() {
            return normalPrice;
        }

        public void setNormalPrice(long normalPrice) {
            this.normalPrice = normalPrice;
        }

        public long getPrice() {
            return price;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Zero means the parcelled form holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        public GoodsDetail() {
        }

        public boolean isOpenDiscount() {
            return isOpenDiscount;
        }

        public void setOpenDiscount(boolean openDiscount) {
            isOpenDiscount = openDiscount;
        }

        public long getDiscountDuration() {
            return discountDuration;
        }

        public void setDiscountDuration(long discountDuration) {
            this.discountDuration = discountDuration;
        }

        /**
         * Writes fifteen values in declaration order, and the Parcel constructor below reads them
         * back one for one. A new field must be added at the same position in both methods.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(this.allowPaymode);
            dest.writeString(this.banner);
            dest.writeString(this.bannerColor);
            dest.writeLong(this.duration);
            dest.writeLong(this.id);
            dest.writeString(this.label);
            dest.writeInt(this.level);
            dest.writeString(this.levelName);
            dest.writeString(this.memo);
            dest.writeLong(this.normalPrice);
            dest.writeLong(this.price);
            dest.writeString(this.title);
            dest.writeString(this.type);
            // The flag is stored as a byte, 1 for true and 0 for false.
            dest.writeByte(this.isOpenDiscount ? (byte) 1 : (byte) 0);
            dest.writeLong(this.discountDuration);
        }

        protected GoodsDetail(Parcel in) {
            // readList fills an existing list rather than creating one, so a fresh ArrayList must
            // exist first. The Integer class loader resolves the boxed elements.
            this.allowPaymode = new ArrayList<Integer>();
            in.readList(this.allowPaymode, Integer.class.getClassLoader());
            this.banner = in.readString();
            this.bannerColor = in.readString();
            this.duration = in.readLong();
            this.id = in.readLong();
            this.label = in.readString();
            this.level = in.readInt();
            this.levelName = in.readString();
            this.memo = in.readString();
            this.normalPrice = in.readLong();
            this.price = in.readLong();
            this.title = in.readString();
            this.type = in.readString();
            // Any nonzero byte reads back as true.
            this.isOpenDiscount = in.readByte() != 0;
            this.discountDuration = in.readLong();
        }

        /**
         * Lets createTypedArrayList in the PreOrder constructor rebuild each item of the goods
         * list.
         */
        public static final Creator<GoodsDetail> CREATOR = new Creator<GoodsDetail>() {
            @Override
            public GoodsDetail createFromParcel(Parcel source) {
                return new GoodsDetail(source);
            }

            @Override
            public GoodsDetail[] newArray(int size) {
                return new GoodsDetail[size];
            }
        };
    }

    /**
     * One entry of the paymode list, made of a type string and a numeric id. It is parcelled as
     * that string followed by that long, and read back in the same order.
     */
    public static class Mode implements Parcelable {
        String type;
        long id;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.type);
            dest.writeLong(this.id);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Mode() {
        }

        protected Mode(Parcel in) {
            this.type = in.readString();
            this.id = in.readLong();
        }

        public static final Creator<Mode> CREATOR = new Creator<Mode>() {
            @Override
            public Mode createFromParcel(Parcel source) {
                return new Mode(source);
            }

            @Override
            public Mode[] newArray(int size) {
                return new Mode[size];
            }
        };
    }

    public PreOrder() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is: type, goods list, modes, the two memos, user, the right grid, then the two
     * flags. This differs from the field declaration order, since user comes after the memos here.
     * The constructor below must follow this write order, not the declarations.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        // writeTypedList stores only each element's own fields, with no class names. The reader
        // must therefore supply the matching CREATOR at the same position.
        dest.writeTypedList(this.list);
        dest.writeTypedList(this.paymode);
        dest.writeString(this.userMemo);
        dest.writeString(this.paymodeMemo);
        // Unlike the lists, user goes through writeParcelable, which also records its class name.
        // The reader gets it back with readParcelable and a class loader.
        dest.writeParcelable(this.user, flags);
        // The grid is written as its row count, then each row as a count-prefixed string list. For
        // right = {{"a","b"},{"c"}} the parcel gets 2, then 2,"a","b", then 1,"c".
        if (this.right != null && this.right.length > 0) {
            dest.writeInt(this.right.length);
            for (String[] strings : right) {
                // writeStringList emits a length and then each string. This is the same layout
                // that createStringArray expects, so rows written as lists come back as arrays.
                dest.writeStringList(Arrays.asList(strings));
            }
        } else {
            // Null and zero-length grids are both written as a bare 0, so the reader cannot tell
            // them apart.
            dest.writeInt(0);
        }
        dest.writeByte(this.isOpenInvite ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOpenInstall ? (byte) 1 : (byte) 0);
    }

    /**
     * Must mirror writeToParcel step for step. A missing or reordered read shifts every later
     * value and corrupts the rest of the object.
     */
    protected PreOrder(Parcel in) {
        this.type = in.readString();
        // Rebuilds each list with the nested CREATOR. The CREATOR passed must match the element
        // type written at this position.
        this.list = in.createTypedArrayList(GoodsDetail.CREATOR);
        this.paymode = in.createTypedArrayList(Mode.CREATOR);
        this.userMemo = in.readString();
        this.paymodeMemo = in.readString();
        this.user = in.readParcelable(UserInfo.class.getClassLoader());
        // This is the row count written by writeToParcel. When it is 0, no rows are read and right
        // stays null.
        int length = in.readInt();
        if (length > 0) {
            this.right = new String[length][];
            for (int i = 0; i < length; i++) {
                // Each row is read as its own count-prefixed array, so rows keep their own
                // lengths: 2 and then 1 in the example above.
                this.right[i] = in.createStringArray();
            }
        }
        // Any nonzero byte counts as true, matching the 1/0 encoding on the write side.
        this.isOpenInvite = in.readByte() != 0;
        this.isOpenInstall = in.readByte() != 0;
    }

    /**
     * Android calls createFromParcel to rebuild a PreOrder and newArray to allocate arrays of
     * them, for example when a Bundle holds one.
     */
    public static final Parcelable.Creator<PreOrder> CREATOR = new Parcelable.Creator<PreOrder>() {
        @Override
        public PreOrder createFromParcel(Parcel source) {
            return new PreOrder(source);
        }

        @Override
        public PreOrder[] newArray(int size) {
            return new PreOrder[size];
        }
    };
}
