/*
 * Carries one chapter's identity and position to content requests through BaseChapterBean, and can
 * tell whether that chapter's content is already on disk. getHasCache rebuilds the chapter folder
 * path from the book's name and this chapter's tag, index and name. The check finds the cache only
 * when the same four values were used to write it.
 */
package com.telrazo.bookshelf.bean;

import com.telrazo.bookshelf.help.ContentHelper;

import java.io.File;

/**
 * 章节 (database entity, table BOOK_CHAPTER_BEAN, key durChapterUrl). noteUrl is the book, tag the
 * book source URL.
 */
public class BookChapterBean implements BaseChapterBean {
    private String durChapterUrl;
    private String noteUrl;
    private String tag;
    private int durChapterIndex;
    private String durChapterName;

    /** Not stored: set by the chapter list while it is shown. */
    private transient boolean hasRead;

    /**
     * Leaves every field at its default: null strings, index 0 and hasRead false.
     */
    public BookChapterBean() {
    }

    public BookChapterBean(String durChapterUrl, String noteUrl, String tag, int durChapterIndex, String durChapterName) {
        this.durChapterUrl = durChapterUrl;
        this.noteUrl = noteUrl;
        this.tag = tag;
        this.durChapterIndex = durChapterIndex;
        this.durChapterName = durChapterName;
    }

    @Override
    public String getDurChapterUrl() {
        return durChapterUrl;
    }

    public void setDurChapterUrl(String durChapterUrl) {
        this.durChapterUrl = durChapterUrl;
    }

    @Override
    public String getNoteUrl() {
        return noteUrl;
    }

    public void setNoteUrl(String noteUrl) {
        this.noteUrl = noteUrl;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public int getDurChapterIndex() {
        return durChapterIndex;
    }

    public void setDurChapterIndex(int durChapterIndex) {
        this.durChapterIndex = durChapterIndex;
    }

    @Override
    public String getDurChapterName() {
        return durChapterName;
    }

    public void setDurChapterName(String durChapterName) {
        this.durChapterName = durChapterName;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    /**
     * Whether this chapter's content is in the chapter cache folder of the book.
     */
    public boolean getHasCache(BookInfoBean bookInfoBean) {
        // With no book there is no folder name, so the chapter counts as not cached instead of
        // throwing.
        if (bookInfoBean == null) {
            return false;
        }
        File dir = new File(ContentHelper.ContentUtils.getChapterDirPath(bookInfoBean.getName(), tag,
                durChapterIndex, durChapterName));
        // list() returns null when the folder is missing or is not a directory; an existing but
        // empty folder also counts as not cached.
        String[] files = dir.list();
        return files != null && files.length > 0;
    }
}
