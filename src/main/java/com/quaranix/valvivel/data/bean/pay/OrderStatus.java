package com.quaranix.valvivel.data.bean.pay;

/**
 * Reply of "order::paid:result": whether the order has been paid.
 */
public class OrderStatus {
    private boolean isPaid;

    public boolean isPaid() {
        return isPaid;
    }

    public void setPaid(boolean paid) {
        isPaid = paid;
    }
}
