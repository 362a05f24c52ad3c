/*
 * Fetches the user's coupon list and submits exchange codes through ApiRequests, running each
 * request through RxSchedulers and handing results to the inherited view through
 * LoadingSubscriber. A successful exchange shows a toast, posts "refresh_user_info" on RxBus and
 * reloads the coupon list through loadTickets. Only when closeOnSuccess is true does it also tell
 * the view to close. Both methods read the view field inherited from BasePresenter.
 */
package com.quaranix.valvivel.common.exchangeCode;

import com.hwangjr.rxbus.RxBus;
import com.telrazo.bookshelf.utils.RxSchedulers;
import com.quaranix.valvivel.contract.ExchangeCodeContract;
import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.base.error.LoadingSubscriber;
import com.quaranix.valvivel.data.bean.pay.PayResult;
import com.quaranix.valvivel.data.bean.pay.Ticket;
import com.quaranix.valvivel.data.net.ApiRequests;

import java.util.List;

public class ExchangeCodePresenter extends BasePresenter<ExchangeCodeContract.ViewContract> implements ExchangeCodeContract.PresenterContract{
    @Override
    public void loadTickets() {
        ApiRequests.queryCoupons()
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new LoadingSubscriber(view){
                    @Override
                    public void onNext(Object o) {
                        // The cast assumes queryCoupons emits a List<Ticket>; any other item type
                        // throws ClassCastException here.
                        onTicketsLoaded((List<Ticket>) o);
                    }

                    public void onTicketsLoaded(List<Ticket> tickets) {
                        view.showTickets(tickets);
                    }
                });
    }

    @Override
    public void exchange(String cardId,String password,boolean closeOnSuccess) {
        ApiRequests.submitCashCoupon(cardId,password)
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new LoadingSubscriber(view) {
                    @Override
                    public void onNext(Object o) {
                        onExchanged((PayResult) o);
                    }

                    public void onExchanged(PayResult payResult) {
                        view.showToast("兑换成功");
                        RxBus.get().post("refresh_user_info",Boolean.valueOf(true));
                        // Refetches the coupons so showTickets gets the server's current state
                        // after the exchange.
                        loadTickets();
                        // Ticket taps pass false so the screen stays open; the typed-code button
                        // passes true so the screen finishes.
                        if(closeOnSuccess) {
                            view.onExchangeSuccess();
                        }
                    }
                });
    }
}
