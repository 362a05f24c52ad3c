/*
 * Holds the downloaded text of one chapter, keyed like BookChapterBean by durChapterUrl, with
 * noteUrl, tag and durChapterIndex tying it back to its book, source and position. It does not
 * implement BaseChapterBean and keeps no chapter name, only the content.
 */
package com.telrazo.bookshelf.bean;

/**
 * 章节内容 (database entity, table BOOK_CONTENT_BEAN, key durChapterUrl). tag is the book source
 * URL.
 */
public class BookContentBean {
    private String durChapterUrl;
    private String noteUrl;
    private String tag;
    private int durChapterIndex;
    private String durChapterContent;

    public BookContentBean() {
    }

    /**
     * Takes the key fields in the same order as BookChapterBean's constructor, with the chapter
     * text in place of the chapter name.
     */
    public BookContentBean(String durChapterUrl, String noteUrl, String tag, int durChapterIndex, String durChapterContent) {
        this.durChapterUrl = durChapterUrl;
        this.noteUrl = noteUrl;
        this.tag = tag;
        this.durChapterIndex = durChapterIndex;
        this.durChapterContent = durChapterContent;
    }

    public String getDurChapterUrl() {
        return durChapterUrl;
    }

    public void setDurChapterUrl(String durChapterUrl) {
        this.durChapterUrl = durChapterUrl;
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

    public int getDurChapterIndex() {
        return durChapterIndex;
    }

    public void setDurChapterIndex(int durChapterIndex) {
        this.durChapterIndex = durChapterIndex;
    }

    public String getDurChapterContent() {
        return durChapterContent;
    }

    public void setDurChapterContent(String durChapterContent) {
        this.durChapterContent = durChapterContent;
    }
}
