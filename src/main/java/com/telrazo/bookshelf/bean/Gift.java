package com.telrazo.bookshelf.bean;

/**
 * A gift in the live room: its icon resource, its price in coins and its number in the gift list.
 */
public class Gift {
    private String name;
    private int icon;
    private long coin;
    private long num;

    public Gift(String name, int icon, long coin, long num) {
        this.name = name;
        this.icon = icon;
        this.coin = coin;
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public long getCoin() {
        return coin;
    }

    public long getNum() {
        return num;
    }
}
