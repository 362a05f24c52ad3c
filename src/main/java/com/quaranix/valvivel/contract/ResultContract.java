package com.quaranix.valvivel.contract;

import android.content.Context;

import com.quaranix.valvivel.base.StatefulView;
import com.quaranix.valvivel.common.search.adapter.XSearchBookAdapter;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.mvp.base.BaseView;

import java.util.List;

/**
 * One tab of search results: a keyword searched page by page on the sources of one book type.
 */
public interface ResultContract {

    interface SearchViewContract extends StatefulView, BaseView {

        /**
         * A new search starts: the old results go.
         */
        void clearBooks();

        /**
         * The first page is done.
         *
         * @param isAll nothing more to load
         */
        void onRefreshResult(Boolean isAll);

        /**
         * A later page is done.
         *
         * @param isAll nothing more to load
         */
        void onLoadMoreResult(Boolean isAll);

        void showBooks(List<SearchBookBean> books);

        void showError(Throwable error);

        XSearchBookAdapter getAdapter();

        Context getContext();
    }

    interface SearchPresenterContract extends BasePresenter {

        /**
         * The next search starts again from the first page.
         */
        void initPage();

        /**
         * @param key     a new keyword, or null for the next page of the current one
         * @param newTask asks the sources that failed on the last page again
         */
        void toSearchBooks(String key, Boolean newTask);

        /**
         * Stops the running search.
         */
        void stopSearch();
    }
}
