/*
 * The view hands the presenter its SearchBookModel through getSourceHelper. loadSources looks up
 * copies of the book from getBook, and the copies it finds go to showSources.
 */
package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.StatefulView;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.model.SearchBookModel;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.mvp.base.IPresenter;

import java.util.List;

/**
 * The change-source sheet: the copies of the open book on other sources.
 */
public interface ChangeSourceContract {

    interface View2 extends StatefulView, BaseView {

        SearchBookModel getSourceHelper();

        void showSources(List<SearchBookBean> sources);

        void refreshSource();
    }

    interface Presenter extends IPresenter {

        BookShelfBean getBook();

        void loadSources();
    }
}
