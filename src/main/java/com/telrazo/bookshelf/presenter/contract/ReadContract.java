package com.telrazo.bookshelf.presenter.contract;

import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.mvp.base.BasePresenter;

/**
 * What a reading view (the cartoon page list) and the screen that hosts it ask of each other.
 */
public interface ReadContract {

    interface ContractView {
        void showMessage(String msg);

        void showError(int errorLevel);
    }

    /**
     * The reader screen as seen by the page list: chapter moves and the menu.
     */
    interface ContractPresenter {
        BasePresenter getBasePresenter();

        BookShelfBean getBookShelf();

        /**
         * A tap in the middle of the page opens the menu.
         */
        void onContentClick();

        boolean hasNextChapter();

        boolean hasPreviousChapter();

        void loadChapter(int chapterIndex, int pageIndex);

        int getCurrentChapterIndex();

        void toPreviousChapter();

        void toNextChapter();
    }
}
