package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.StatefulView;
import com.quaranix.valvivel.base.list.PagingContract;
import com.quaranix.valvivel.base.list.RecyclerListView;
import com.quaranix.valvivel.data.bean.RecommendKindBean;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.mvp.base.BaseView;

import java.util.List;
import java.util.Set;

/**
 * One page of the Recommend tab: books found on the find pages of the sources of one type, with
 * kind chips that narrow the feed to one kind name.
 */
public interface RecommendContract2 {

    interface View2 extends RecyclerListView, BaseView, StatefulView {

        String getKindName();
    }

    interface Presenter<T> extends PagingContract<T>, BasePresenter {

        String getSourceType();

        List<RecommendKindBean> getKinds();

        void removeKind(RecommendKindBean kind);

        void selectKind(String kind);

        void setKinds(Set<String> kinds);
    }
}
