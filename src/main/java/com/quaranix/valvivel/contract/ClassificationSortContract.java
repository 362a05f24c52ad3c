package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.PresenterLifecycle;
import com.quaranix.valvivel.base.StatefulView;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.mvp.base.BaseView;

/**
 * The classification order screen. It reads and saves the order through ClassificationManager
 * itself, so neither side adds members.
 */
public interface ClassificationSortContract {

    interface ClassificationView extends StatefulView, BaseView {
    }

    interface ClassificationPresenter extends BasePresenter, PresenterLifecycle {
    }
}
