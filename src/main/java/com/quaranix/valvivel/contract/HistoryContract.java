/*
 * The list and its paging come from RecyclerListView and PagingContract, typed by the entry T; the
 * presenter adds removeBook for one entry and deleteAll for the whole history.
 */
package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.PresenterLifecycle;
import com.quaranix.valvivel.base.StatefulView;
import com.quaranix.valvivel.base.list.PagingContract;
import com.quaranix.valvivel.base.list.RecyclerListView;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.mvp.base.MvpPresenter;

/**
 * The view history: books read but not collected.
 */
public interface HistoryContract {

    interface HistoryView extends RecyclerListView, BaseView, StatefulView {
    }

    interface HistoryPresenter<T> extends PagingContract<T>, PresenterLifecycle, MvpPresenter {

        void removeBook(T book);

        void deleteAll();
    }
}
