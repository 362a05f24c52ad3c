package com.quaranix.valvivel.data.bean;

/**
 * One content classification (a tab on the home screens): its display name and the book source
 * type it shows (TEXT, CARTOON, VIDEO, LIVE, WEB...).
 */
public class Classification {
    private String name;
    private String bookType;

    public Classification() {
    }

    public Classification(String name, String bookType) {
        this.name = name;
        this.bookType = bookType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }
}
