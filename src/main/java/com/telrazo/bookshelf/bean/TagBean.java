/*
 * Mutable holder for a single tag name string, with no validation.
 */
package com.telrazo.bookshelf.bean;

public class TagBean {
    String tagName;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
