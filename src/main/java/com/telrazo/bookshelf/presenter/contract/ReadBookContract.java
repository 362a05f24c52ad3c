package com.telrazo.bookshelf.presenter.contract;

import android.content.Intent;

import com.quaranix.valvivel.base.PresenterLifecycle;
import com.quaranix.valvivel.base.StatefulView;
import com.quaranix.valvivel.data.bean.ContentRepurchase;
import com.telrazo.bookshelf.bean.BookChapterBean;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.mvp.base.BaseView;

import java.util.List;

/**
 * The text reader and its presenter.
 */
public interface ReadBookContract {

    interface View extends BaseView, StatefulView {
        /**
         * Shows a chapter's text, opening it at pageIndex (-1 for its last page).
         */
        void showChapter(int chapterIndex, String chapterName, String content, int pageIndex);

        /**
         * The shelf toggle: true when the book is on the shelf.
         */
        void showInBookshelf(boolean inBookshelf);

        void showPurchase(ContentRepurchase repurchase, boolean showCancel);

        void showMessage(String message);
    }

    interface Presenter extends BasePresenter, PresenterLifecycle {
        void handleIntent(Intent intent);

        BookShelfBean getBookShelf();

        List<BookChapterBean> getChapters();

        int getCurrentIndex();

        /**
         * Opens a chapter at pageIndex (-1 for its last page); out-of-range indices are ignored.
         */
        void openChapter(int chapterIndex, int pageIndex);

        /**
         * Keeps the page being read as the book's progress.
         */
        void saveProgress(int pageIndex);

        void addToBookshelf();

        void removeFromBookshelf();

        ContentRepurchase getRepurchase();

        void onViewDestroyed();
    }
}
