/*
 * Supplies the payment screen's presenter, adding nothing to what BasePresenter already provides.
 */
package com.quaranix.valvivel.common.vip.payment.webview;

import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.contract.PaymentContract;

public class WebPaymentPresenter extends BasePresenter<PaymentContract.View>
        implements PaymentContract.Presenter {
}
