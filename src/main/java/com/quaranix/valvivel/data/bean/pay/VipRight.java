package com.quaranix.valvivel.data.bean.pay;

/**
 * One cell of the VIP rights table on the pay screen, numbered by index. sameRight marks a label
 * cell or a cell of a row that is the same for every membership level.
 */
public class VipRight {
    private int index;
    private String text;
    private boolean sameRight;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSameRight() {
        return sameRight;
    }

    public void setSameRight(boolean sameRight) {
        this.sameRight = sameRight;
    }
}
