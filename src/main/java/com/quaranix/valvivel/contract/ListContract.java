/*
 * Neither side adds members: the view and presenter take everything from RecyclerListView and
 * PagingContract, with T as the list's item type.
 */
package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.StatefulView;
import com.quaranix.valvivel.base.list.PagingContract;
import com.quaranix.valvivel.base.list.RecyclerListView;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.mvp.base.BaseView;

/**
 * A plain paged list (the ads of one category).
 */
public interface ListContract {

    interface ListView extends RecyclerListView, BaseView, StatefulView {
    }

    interface ListPresenter<T> extends PagingContract<T>, BasePresenter {
    }
}
