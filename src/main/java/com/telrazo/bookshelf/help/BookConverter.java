package com.telrazo.bookshelf.help;

import com.quaranix.valvivel.data.bean.HotRead;
import com.telrazo.bookshelf.bean.SearchBookBean;

/**
 * Turns a book of the app server's hot list into the search-result form that the lists show and
 * open. The server names the book's source only by id; the source URL (the tag) is filled in when
 * the book is opened.
 */
public class BookConverter {

    public static SearchBookBean toSearchBook(HotRead hotRead) {
        SearchBookBean book = new SearchBookBean();
        book.setNoteUrl(hotRead.getUrl());
        book.setCoverUrl(hotRead.getCover());
        book.setName(hotRead.getTitle());
        book.setAuthor(hotRead.getAuthor());
        book.setIntroduce(hotRead.getIntro());
        book.setLastChapter(hotRead.getLastChapterTitle());
        book.setType(hotRead.getType());
        book.setBookSourceId(hotRead.getSourceId());
        book.setAddTime(System.currentTimeMillis());
        return book;
    }
}
