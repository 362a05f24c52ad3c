/*
 * Holds two VIP membership snapshots, oldValue and newValue, in a PayResult subclass whose
 * constructor passes the fixed string "vip" to PayResult. Each snapshot records the VIP flag, an
 * expiry time, a level and a duration in days. This class only stores the snapshots; it does not
 * compare, validate or update them.
 */
package com.quaranix.valvivel.data.bean.pay;

import java.util.Date;

public class VipPayResult extends PayResult {

    /**
     * The two snapshots are independent objects and stay null until set.
     */
    private VipPayResultInner oldValue;
    private VipPayResultInner newValue;

    public VipPayResult() {
        super("vip");
    }

    public VipPayResultInner getOldValue() {
        return oldValue;
    }

    public void setOldValue(VipPayResultInner oldValue) {
        this.oldValue = oldValue;
    }

    public VipPayResultInner getNewValue() {
        return newValue;
    }

    public void setNewValue(VipPayResultInner newValue) {
        this.newValue = newValue;
    }

    /**
     * This is a non-static inner class, so each snapshot must be created through an existing
     * VipPayResult, e.g. result.new VipPayResultInner().
     */
    public class VipPayResultInner {
        private boolean isVip;
        /**
         * Date is mutable and is stored and returned by reference. Changing the object returned by
         * getVipExpireAt also changes this snapshot.
         */
        private Date vipExpireAt;
        private int vipLevel;
        // 会员时长 天
        private long vipDuration;

        public boolean isVip() {
            return isVip;
        }

        public void setVip(boolean vip) {
            isVip = vip;
        }

        public Date getVipExpireAt() {
            return vipExpireAt;
        }

        public void setVipExpireAt(Date vipExpireAt) {
            this.vipExpireAt = vipExpireAt;
        }

        public int getVipLevel() {
            return vipLevel;
        }

        public void setVipLevel(int vipLevel) {
            this.vipLevel = vipLevel;
        }

        public long getVipDuration() {
            return vipDuration;
        }

        public void setVipDuration(long vipDuration) {
            this.vipDuration = vipDuration;
        }
    }
}
