/*
 * Lets the presenter drive the detail screen: it reads the opening Intent in handleIntent, loads
 * the chapters, and adds the book to the shelf or removes it. It reports to the view through
 * updateCollectButton, showBookInfo and onBookShelfLoaded. changeBookSource takes the
 * SearchBookBean of another source.
 */
package com.quaranix.valvivel.contract;

import android.content.Intent;

import com.quaranix.valvivel.base.StatefulView;
import com.telrazo.bookshelf.bean.BookChapterBean;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.mvp.base.BaseView;

import java.util.List;

/**
 * The book detail screen: header, chapter list, collect, change source.
 */
public interface BookDetailContract {

    interface BookDetailView extends StatefulView, BaseView {

        void updateCollectButton();

        void showBookInfo();

        void onBookShelfLoaded(BookShelfBean bookShelf);

        void showToast(String message);

        /**
         * Matches Activity.finish, so an Activity that implements the view needs no extra method.
         */
        void finish();
    }

    interface BookDetailPresenter extends BasePresenter {

        void handleIntent(Intent intent);

        void setSearchBook(SearchBookBean searchBook);

        int getOpenFrom();

        BookShelfBean getBookShelf();

        List<BookChapterBean> getChapterList();

        void loadChapterList();

        void addToBookShelf();

        void removeFromBookShelf();

        void changeBookSource(SearchBookBean searchBook);
    }
}
