package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.StatefulView;
import com.quaranix.valvivel.base.list.PagingContract;
import com.quaranix.valvivel.base.list.RecyclerListView;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.mvp.base.IPresenter;

/**
 * The paged list of the books of one find kind of a book source.
 */
public interface BookListContract {

    interface View extends RecyclerListView, BaseView, StatefulView {

        void updateToTopButton(int newCount);
    }

    interface Presenter<T> extends PagingContract<T>, IPresenter {
    }
}
