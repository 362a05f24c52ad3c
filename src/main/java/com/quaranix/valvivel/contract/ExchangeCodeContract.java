/*
 * loadTickets fills showTickets. exchange sends a card id with its password; success reaches
 * onExchangeSuccess, and other outcomes reach showToast.
 */
package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.PresenterLifecycle;
import com.quaranix.valvivel.base.StatefulView;
import com.quaranix.valvivel.data.bean.pay.Ticket;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.mvp.base.BasePresenter;

import java.util.List;

/**
 * Redeeming a card code or a coupon ticket, and the user's tickets.
 */
public interface ExchangeCodeContract {

    interface ViewContract extends StatefulView, BaseView {

        void showTickets(List<Ticket> tickets);

        void onExchangeSuccess();

        void showToast(String message);
    }

    interface PresenterContract extends BasePresenter, PresenterLifecycle {

        void loadTickets();

        void exchange(String cardId, String password, boolean closeOnSuccess);
    }
}
