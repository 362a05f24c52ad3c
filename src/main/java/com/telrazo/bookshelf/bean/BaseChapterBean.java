package com.telrazo.bookshelf.bean;

/**
 * What a content request needs from a chapter: which book and source it belongs to, and where it
 * is.
 */
public interface BaseChapterBean {
    String getNoteUrl();

    String getTag();

    int getDurChapterIndex();

    String getDurChapterName();

    String getDurChapterUrl();
}
