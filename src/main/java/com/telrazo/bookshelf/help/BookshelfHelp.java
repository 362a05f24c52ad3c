package com.telrazo.bookshelf.help;

import com.telrazo.bookshelf.DbHelper;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.dao.DaoSession;

import java.util.List;

/**
 * The stored books as a whole: every book ever opened (collected or not), and removing one with
 * its book info and chapters. Single books and chapters are read and saved with
 * {@link SearchBookConverter}.
 */
public class BookshelfHelp {

    /**
     * Every stored book, collected or only opened, each with its book info.
     */
    public static List<BookShelfBean> getAllBook() {
        List<BookShelfBean> books = DbHelper.getDaoSession().getBookShelfBeanDao().loadAll();
        for (BookShelfBean book : books) {
            book.getBookInfoBean();
        }
        return books;
    }

    /**
     * Deletes the book, its book info and its stored chapters. Null does nothing.
     */
    public static void removeBook(BookShelfBean book) {
        if (book == null) {
            return;
        }
        DaoSession session = DbHelper.getDaoSession();
        session.runInTx(() -> {
            session.getBookShelfBeanDao().deleteByKey(book.getNoteUrl());
            session.getBookInfoBeanDao().deleteByKey(book.getNoteUrl());
            SearchBookConverter.deleteChapterList(book.getNoteUrl());
        });
    }
}
