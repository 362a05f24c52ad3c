package com.telrazo.bookshelf.model;

import com.telrazo.bookshelf.bean.BaseChapterBean;
import com.telrazo.bookshelf.bean.BookChapterBean;
import com.telrazo.bookshelf.bean.BookContentBean;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.model.content.WebBook;

import java.util.List;

import io.reactivex.Observable;

/**
 * The books of the book sources: search, find pages, book info, chapter lists and contents, read
 * from the sources' sites by their rules. A source is named by its URL (a book's tag). Each call
 * gives a cold Observable that does its work, blocking, on the thread that subscribes; a source
 * that is not in the database fails it with WebBook.NoSourceThrowable.
 */
public class WebBookModel {
    private static WebBookModel instance;

    private interface Task<T> {
        T run(WebBook webBook) throws Exception;
    }

    private WebBookModel() {
    }

    public static synchronized WebBookModel getInstance() {
        if (instance == null) {
            instance = new WebBookModel();
        }
        return instance;
    }

    private static <T> Observable<T> call(String tag, BookSourceBean given, Task<T> task) {
        return Observable.create(emitter -> {
            BookSourceBean source = given != null ? given : BookSourceManager.getBookSourceByUrl(tag);
            if (source == null) {
                emitter.tryOnError(new WebBook.NoSourceThrowable(tag));
                return;
            }
            T result;
            try {
                result = task.run(new WebBook(source));
            } catch (Exception e) {
                // A call cancelled while it runs (change source restarts its search) has no one to tell.
                emitter.tryOnError(e);
                return;
            }
            emitter.onNext(result);
            emitter.onComplete();
        });
    }

    /**
     * The books that source tag finds for a keyword (or on a find kind's URL), page from 1.
     */
    public Observable<List<SearchBookBean>> searchBook(String content, int page, String tag) {
        return call(tag, null, webBook -> webBook.searchBook(content, page));
    }

    /**
     * The books on a page of a find kind of source tag, page from 1. A later page of a kind URL
     * without searchPage fails with NoNextPageException.
     */
    public Observable<List<SearchBookBean>> findBook(String url, int page, String tag) {
        return call(tag, null, webBook -> webBook.findBook(url, page));
    }

    public Observable<BookShelfBean> getBookInfo(BookShelfBean bookShelf) {
        return call(bookShelf.getTag(), null, webBook -> webBook.getBookInfo(bookShelf));
    }

    public Observable<List<BookChapterBean>> getChapterList(BookShelfBean bookShelf) {
        return call(bookShelf.getTag(), null, webBook -> webBook.getChapterList(bookShelf));
    }

    /**
     * The content of a chapter of the book, read with bookSource, or with the book's own source
     * when that is null.
     */
    public Observable<BookContentBean> getBookContent(BookShelfBean bookShelf, BaseChapterBean chapter, BookSourceBean bookSource) {
        String tag = bookShelf != null ? bookShelf.getTag() : chapter.getTag();
        return call(tag, bookSource, webBook -> webBook.getBookContent(bookShelf, chapter));
    }
}
