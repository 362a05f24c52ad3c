/*
 * Pairs a recycler list view that shows loading states with a paging presenter that is generic in
 * the entry type it loads and built on the MVP presenter base.
 */
package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.StatefulView;
import com.quaranix.valvivel.base.list.PagingContract;
import com.quaranix.valvivel.base.list.RecyclerListView;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.mvp.base.MvpPresenter;

/**
 * The paged list of notices (work-log entries).
 */
public interface WorkLogContract {

    interface WorkLogView extends RecyclerListView, BaseView, StatefulView {
    }

    interface WorkLogPresenterContract<T> extends PagingContract<T>, MvpPresenter {
    }
}
