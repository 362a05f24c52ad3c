package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.StatefulView;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.mvp.base.BaseView;

import java.util.List;

/**
 * One page of the Bookshelf tab: the books of one book type.
 */
public interface BookShelfContract {

    interface BookShelfContractView extends StatefulView, BaseView {

        void showBooks(List<BookShelfBean> books);

        void onBookAdded(BookShelfBean book);

        void onBookRemoved(BookShelfBean book);

        void onBookChanged(BookShelfBean book);

        void onRefresh();

        void showToast(String message);
    }

    interface BookShelfContractPresenter extends BasePresenter {

        /**
         * "0" loads every stored book of the page's type, any other value only the collected ones.
         */
        void loadBooks(String shelfSort);

        void loadHotReads();

        void addBook(BookShelfBean book);

        void deleteBook(BookShelfBean book);
    }
}
