package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.PresenterLifecycle;
import com.quaranix.valvivel.base.StatefulView;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.mvp.base.IPresenter;

/**
 * The screens that hand an order to the outside payment (the web page, the payment plugin). They
 * only hand off; the paid status comes from the pay screen's polling.
 */
public interface PaymentContract {

    interface View extends StatefulView, BaseView {
    }

    interface Presenter extends IPresenter, PresenterLifecycle {
    }
}
