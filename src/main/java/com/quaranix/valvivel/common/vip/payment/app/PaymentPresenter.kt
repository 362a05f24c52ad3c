/*
 * Presenter for the payment contract, adding no behaviour beyond BasePresenter.
 */
package com.quaranix.valvivel.common.vip.payment.app

import com.quaranix.valvivel.contract.PaymentContract
import com.quaranix.valvivel.base.BasePresenter

class PaymentPresenter : BasePresenter<PaymentContract.View>(),
    PaymentContract.Presenter {

}
