package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.StatefulView;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.mvp.base.MvpPresenter;

/**
 * The Find tab: one page of find kinds per book type.
 */
public interface FinderContract {

    interface FinderView extends StatefulView, BaseView {

        void onClassificationChanged();
    }

    interface FinderPresenter extends MvpPresenter {

        void loadData();
    }
}
