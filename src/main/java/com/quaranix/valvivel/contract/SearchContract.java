package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.StatefulView;
import com.quaranix.valvivel.data.bean.HotSearch;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.mvp.base.BaseView;

import java.util.List;

/**
 * The search screen: hot keywords and the keyword history.
 */
public interface SearchContract {

    interface View2 extends StatefulView, BaseView {

        void showHotSearch(List<HotSearch> hotSearches);

        void showSearchHistory(List<String> historyList);

        /**
         * @param id the adapter position of the deleted keyword
         */
        void onHistoryDeleted(long id);
    }

    interface Presenter extends BasePresenter {

        /**
         * Loads the hot keywords and the history.
         */
        void loadHotSearch();

        /**
         * Sends the keyword to the server, then keeps it in the history.
         */
        void searchAndSave(String key);

        void deleteHistory(String keyword, long id);

        void clearHistory();
    }
}
