/*
 * Holds one coupon ticket: its code, a used flag and the nested Coupon details, as plain fields
 * with getters and setters and no serialization of its own.
 */
package com.quaranix.valvivel.data.bean.pay;

/**
 * A coupon ticket owned by the user ("coupon::query"). identity and code redeem it through
 * "coupon::cash:submit".
 */
public class Ticket {
    private String identity;
    private String code;
    /**
     * isUsed defaults to false, so a ticket whose data never sets it reads as unused.
     */
    private boolean isUsed;
    /**
     * coupon stays null until set, and its title and memo may also be null, so callers should
     * check each one before display.
     */
    private Coupon coupon;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    /**
     * What the ticket gives.
     */
    public static class Coupon {
        private String title;
        private String memo;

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
    }
}
