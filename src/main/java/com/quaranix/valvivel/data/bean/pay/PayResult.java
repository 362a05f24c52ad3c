package com.quaranix.valvivel.data.bean.pay;

/**
 * Result of a redemption or payment ("coupon::cash:submit"). GsonFactory picks the subclass from
 * the JSON "type" field ("vip", "balance"); each subclass passes its own type here.
 */
public abstract class PayResult {
    private String type;

    public PayResult(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
