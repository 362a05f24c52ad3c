package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.PresenterLifecycle;
import com.quaranix.valvivel.base.StatefulView;
import com.quaranix.valvivel.data.bean.pay.Order;
import com.quaranix.valvivel.data.bean.pay.PreOrder;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.mvp.base.IPresenter;

/**
 * Buying goods (VIP, coins, the paid app): the pre-order, the submitted order and the polling of
 * its paid status.
 */
public interface PayContract {

    interface PayView extends StatefulView, BaseView {

        void showPreOrder(PreOrder preOrder);

        void showOrder(Order order);

        void updateProgress(int percent);

        void onPaySuccess();

        void onPayFailed();

        /**
         * The pre-order type sent to the server: "vip", "balance" or "app".
         */
        String getPayType();
    }

    interface Presenter extends IPresenter, PresenterLifecycle {

        void fetchPreOrder(String payType);

        void submitOrder(long goodsId, long modeId);

        void queryOrderStatus(long orderId);
    }
}
