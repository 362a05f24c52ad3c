/*
 * Holds a user's profile as plain fields and makes it Parcelable so it can be passed between
 * Android components. writeToParcel flattens every field in a fixed order, and the protected
 * Parcel constructor, reached through CREATOR, reads them back in exactly that order. Booleans
 * travel as single bytes, and the nullable id travels as a tagged value, so an absent id comes
 * back as null rather than 0.
 */
package com.quaranix.valvivel.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's profile from "user::profile" (also inside PreOrder). A null id means nobody is logged
 * in. vipDuration is the remaining VIP time in seconds; balance is the coin balance in cents.
 */
public class UserInfo implements Parcelable {
    /**
     * id is a boxed Long, so it can be null; writeValue and readValue carry that null across a
     * Parcel, which writeLong and readLong could not.
     */
    private Long id;
    private String username;
    private String nickname;
    private String avatar;
    private String email;
    private String phone;
    // 游客
    private boolean isVisitor;
    private boolean isVip;
    // 最高等级会员
    private boolean isTopVip;
    private int vipLevel;
    private String vipLevelName;
    private long vipDuration;
    // 已购买付费App
    private boolean isPaidApp;
    private long balance;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isVisitor() {
        return isVisitor;
    }

    public void setVisitor(boolean visitor) {
        isVisitor = visitor;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public boolean isTopVip() {
        return isTopVip;
    }

    public void setTopVip(boolean topVip) {
        isTopVip = topVip;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getVipLevelName() {
        return vipLevelName;
    }

    public void setVipLevelName(String vipLevelName) {
        this.vipLevelName = vipLevelName;
    }

    public long getVipDuration() {
        return vipDuration;
    }

    public void setVipDuration(long vipDuration) {
        this.vipDuration = vipDuration;
    }

    public boolean isPaidApp() {
        return isPaidApp;
    }

    public void setPaidApp(boolean paidApp) {
        isPaidApp = paidApp;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    /**
     * Leaves every field at its default (null, false or 0), so an instance can be created empty
     * and filled through the setters.
     */
    public UserInfo() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in UserInfo(Parcel) must match this write order.
        dest.writeValue(this.id);
        dest.writeString(this.username);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.email);
        dest.writeString(this.phone);
        // Each boolean is written as one byte, 1 for true and 0 for false; the constructor treats
        // any nonzero byte as true.
        dest.writeByte(this.isVisitor ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVip ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isTopVip ? (byte) 1 : (byte) 0);
        dest.writeInt(this.vipLevel);
        dest.writeString(this.vipLevelName);
        dest.writeLong(this.vipDuration);
        dest.writeByte(this.isPaidApp ? (byte) 1 : (byte) 0);
        dest.writeLong(this.balance);
    }

    protected UserInfo(Parcel in) {
        // Fields must be read in the same order writeToParcel wrote them, because a Parcel has no
        // field names. Reading one out of place shifts every later field. readValue with Long's
        // class loader returns either the boxed Long or null, matching writeValue.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.username = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
        // Rebuilds the boolean from its byte: 0 gives false and any other value gives true.
        this.isVisitor = in.readByte() != 0;
        this.isVip = in.readByte() != 0;
        this.isTopVip = in.readByte() != 0;
        this.vipLevel = in.readInt();
        this.vipLevelName = in.readString();
        this.vipDuration = in.readLong();
        this.isPaidApp = in.readByte() != 0;
        this.balance = in.readLong();
    }

    /**
     * Android looks up this static field by name to rebuild a UserInfo. createFromParcel delegates
     * to the protected constructor, and newArray returns an array of the requested size whose
     * elements are all null.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
