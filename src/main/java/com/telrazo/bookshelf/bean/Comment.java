package com.telrazo.bookshelf.bean;

/**
 * A live-room comment ("content::comment:query", or made locally). For a gift comment gift is the
 * number of gifts and giftName their name; giftNum is the gift's number in the gift list.
 */
public class Comment {
    private String nickname;
    private String comment;
    private long gift;
    private String giftName;
    private long giftNum;

    public Comment() {
    }

    public Comment(String nickname, String comment, long gift, String giftName, long giftNum) {
        this.nickname = nickname;
        this.comment = comment;
        this.gift = gift;
        this.giftName = giftName;
        this.giftNum = giftNum;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getGift() {
        return gift;
    }

    public void setGift(long gift) {
        this.gift = gift;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public long getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(long giftNum) {
        this.giftNum = giftNum;
    }
}
