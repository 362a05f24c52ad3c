/*
 * Stores one shelved book's descriptive data and where it came from: the source tag, origin name,
 * source type and id, and the time of the last fetch. Every getter and setter passes its value
 * through unchanged; clone is the only method with logic.
 */
package com.telrazo.bookshelf.bean;

/**
 * 书籍信息 (database entity, table BOOK_INFO_BEAN, key noteUrl). One row per shelved book;
 * BookShelfBean reaches it through the same noteUrl. tag is the book source URL.
 */
public class BookInfoBean implements Cloneable {
    private String noteUrl;
    private String name;
    private String tag;
    private String author;
    private String coverUrl;
    private String introduce;
    private String origin;
    private String bookSourceType;
    /**
     * Boxed, so unlike finalRefreshData it can be null; code that unboxes it must check for null
     * first.
     */
    private Long bookSourceId;
    private long finalRefreshData;

    public BookInfoBean() {
    }

    public String getNoteUrl() {
        return noteUrl;
    }

    public void setNoteUrl(String noteUrl) {
        this.noteUrl = noteUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    /**
     * Name of the book source.
     */
    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getBookSourceType() {
        return bookSourceType;
    }

    public void setBookSourceType(String bookSourceType) {
        this.bookSourceType = bookSourceType;
    }

    public Long getBookSourceId() {
        return bookSourceId;
    }

    public void setBookSourceId(Long bookSourceId) {
        this.bookSourceId = bookSourceId;
    }

    /**
     * When the book info was last fetched from its source, in milliseconds.
     */
    public long getFinalRefreshData() {
        return finalRefreshData;
    }

    public void setFinalRefreshData(long finalRefreshData) {
        this.finalRefreshData = finalRefreshData;
    }

    /**
     * Returns BookInfoBean instead of Object, so callers need no cast. The copy is shallow, which
     * is enough here because every field is a String, a Long or a long, and none of these can
     * change in place.
     */
    @Override
    public BookInfoBean clone() {
        try {
            return (BookInfoBean) super.clone();
        } catch (CloneNotSupportedException e) {
            // super.clone cannot throw here, because the class implements Cloneable, so reaching
            // this line is treated as an impossible state.
            throw new AssertionError(e);
        }
    }
}
