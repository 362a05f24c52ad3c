package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.StatefulView;
import com.quaranix.valvivel.base.list.PagingContract;
import com.quaranix.valvivel.base.list.RecyclerListView;
import com.quaranix.valvivel.data.bean.RecommendKindBean;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.mvp.base.BaseView;

import java.util.List;

/**
 * The tab screens with one page per book type (HotReadView, HotReadPresenter) and the server's
 * hot list of one type with its tag chips (View, Presenter).
 */
public interface HotReadContract {

    interface HotReadView extends StatefulView, BaseView {

        void onClassificationChanged();
    }

    interface HotReadPresenter extends BasePresenter {
    }

    interface View extends RecyclerListView, BaseView, StatefulView {

        void showKinds(List<RecommendKindBean> kinds);
    }

    interface Presenter<T> extends PagingContract<T>, BasePresenter {

        String getBookType();

        void setKindFilter(String filter);
    }
}
