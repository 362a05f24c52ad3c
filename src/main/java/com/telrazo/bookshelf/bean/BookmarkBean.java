/*
 * Holds one bookmark: the book by noteUrl and name, and the chapter (by index and name) and page
 * index it points to, each as a plain field with a getter and setter.
 */
package com.telrazo.bookshelf.bean;

/**
 * 书签 (database entity, table BOOKMARK_BEAN, key id, given on insert). tag is the book source
 * URL.
 */
public class BookmarkBean {
    /**
     * A Long rather than a long, so it can stay null on a bean that has not been inserted yet.
     */
    private Long id;
    private String noteUrl;
    private String tag;
    private String bookName;
    /**
     * Together with pageIndex, the position inside the book; both indices are stored exactly as
     * given.
     */
    private int chapterIndex;
    private int pageIndex;
    private String chapterName;

    public BookmarkBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNoteUrl() {
        return noteUrl;
    }

    public void setNoteUrl(String noteUrl) {
        this.noteUrl = noteUrl;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }
}
