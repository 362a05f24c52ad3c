package com.quaranix.valvivel.common.vip.payment.app

import com.quaranix.valvivel.contract.PaymentContract2
import com.quaranix.valvivel.base.BasePresenter

class PaymentPresenter : BasePresenter<PaymentContract2.PaymentView>(),
    PaymentContract2.PaymentPresenterContract {

}
