/*
 * Pairs a recycler list view that also shows loading states with a paging presenter generic in its
 * item type, so the sensitive-word list loads page by page.
 */
package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.StatefulView;
import com.quaranix.valvivel.base.list.PagingContract;
import com.quaranix.valvivel.base.list.RecyclerListView;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.mvp.base.BaseView;

/**
 * The user's own sensitive-word list.
 */
public interface SensitiveWordContract {

    interface SensitiveWordView extends RecyclerListView, BaseView, StatefulView {
    }

    interface SensitiveWordPresenter<T> extends PagingContract<T>, BasePresenter {
    }
}
