/*
 * Holds two balance snapshots, oldValue and newValue, in a PayResult subclass whose constructor
 * passes the fixed string "balance" to PayResult. It only stores the snapshots and computes
 * nothing from them.
 */
package com.quaranix.valvivel.data.bean.pay;

public class BalancePayResult extends PayResult {

    /**
     * oldValue and newValue are independent and stay null until set.
     */
    private BalancePayResultInner oldValue;
    private BalancePayResultInner newValue;

    public BalancePayResult() {
        super("balance");
    }

    public BalancePayResultInner getOldValue() {
        return oldValue;
    }

    public void setOldValue(BalancePayResultInner oldValue) {
        this.oldValue = oldValue;
    }

    public BalancePayResultInner getNewValue() {
        return newValue;
    }

    public void setNewValue(BalancePayResultInner newValue) {
        this.newValue = newValue;
    }

    /**
     * This is a non-static inner class, so each snapshot needs an enclosing BalancePayResult, e.g.
     * result.new BalancePayResultInner(). Because balance is a boxed Long, it may be null.
     */
    public class BalancePayResultInner {
        private Long balance;

        public Long getBalance() {
            return balance;
        }

        public void setBalance(Long balance) {
            this.balance = balance;
        }
    }
}
