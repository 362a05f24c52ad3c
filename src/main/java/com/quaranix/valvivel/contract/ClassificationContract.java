package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.StatefulView;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.mvp.base.BaseView;

/**
 * The Bookshelf tab's pages, one per classification, rebuilt when the classifications change.
 */
public interface ClassificationContract {

    interface ClassificationContractView extends StatefulView, BaseView {

        void reload();
    }

    interface ClassificationContractPresenter extends BasePresenter {
    }
}
