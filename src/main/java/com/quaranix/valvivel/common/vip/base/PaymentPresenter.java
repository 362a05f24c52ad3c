/*
 * Presenter behind the payment screens: it requests the pre-order and submits orders, handing each
 * result to the view, and polls an order's status until the order is paid or the poll runs out.
 * Every subscription except the final profile load is added to the shared disposables, so the
 * view's clear() cancels them. A paid status triggers a profile reload, and the view hears of
 * success only from that load. An unpaid final status or a poll error reports failure instead.
 */
package com.quaranix.valvivel.common.vip.base;

import com.telrazo.bookshelf.utils.RxSchedulers;
import com.quaranix.valvivel.contract.PayContract;
import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.base.error.LoadingSubscriber;
import com.quaranix.valvivel.base.error.NetworkErrorSubscriber;
import com.quaranix.valvivel.data.bean.UserInfo;
import com.quaranix.valvivel.data.bean.pay.Order;
import com.quaranix.valvivel.data.bean.pay.OrderStatus;
import com.quaranix.valvivel.data.bean.pay.PreOrder;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.quaranix.valvivel.utils.AppPrefs;

import logging.core.Logger;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

import kotlin.Pair;

public class PaymentPresenter extends BasePresenter<PayContract.PayView> implements PayContract.Presenter {
    @Override
    public void fetchPreOrder(final String payType) {
        ApiRequests.createPreOrder(payType)
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new NetworkErrorSubscriber(mView) {
                    @Override
                    public void onNext(Object o) {
                        handlePreOrder((PreOrder) o);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Registering the disposable lets clear() cancel the request, as the
                        // activity's unpaid button does.
                        disposables.add(d);
                    }

                    public void handlePreOrder(PreOrder preOrder) {
                        mView.showPreOrder(preOrder);
                    }

                });
    }

    @Override
    public void submitOrder(long goodsId, long modeId) {
        ApiRequests.submitOrder(goodsId, modeId)
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new LoadingSubscriber(mView) {
                    @Override
                    public void onNext(Object o) {
                        handleOrder((Order) o);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                    }

                    public void handleOrder(Order order) {
                        mView.showOrder(order);
                    }
                });
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // A retry restarts from the pre-order request for the view's current pay type.
        fetchPreOrder(mView.getPayType());
    }

    @Override
    public void queryOrderStatus(final long orderId) {
        // 轮询订单状态，已支付或序号超过 3 时停止
        Observable.interval(1, 2, TimeUnit.SECONDS)
                .flatMap(new Function<Long, ObservableSource<Pair<Long, OrderStatus>>>() {
                    @Override
                    public ObservableSource<Pair<Long, OrderStatus>> apply(final Long seq) throws Exception {
                        return ApiRequests.getOrderStatus(orderId)
                                .map(new Function<OrderStatus, Pair<Long, OrderStatus>>() {
                                    @Override
                                    public Pair<Long, OrderStatus> apply(OrderStatus orderStatus) throws Exception {
                                        return new Pair(seq, orderStatus);
                                    }
                                });
                    }
                }).takeUntil(new Predicate<Pair<Long, OrderStatus>>() {
            @Override
            public boolean test(Pair<Long, OrderStatus> s) throws Exception {
                boolean stop = (s.getFirst() > 3) || (s.getSecond().isPaid());
                Logger.tag("queryOrderStatus").log("test() called with: s = [" + s + "] " + stop);
                return stop;
            }
        }).compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new LoadingSubscriber(mView) {

                    // Last status seen; onComplete uses it to decide whether to report failure.
                    private OrderStatus status;

                    @Override
                    public void onNext(Object o) {
                        handlePollResult((Pair<Long, OrderStatus>) o);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                    }

                    public void handlePollResult(Pair<Long, OrderStatus> orderStatusPair) {
                        Logger.log("onNext() called with: orderStatus = [" + orderStatusPair + "]", new Object[0]);
                        status = orderStatusPair.getSecond();
                        // Success is reported once, by fetchUserInfo, whether the profile load
                        // succeeds or fails.
                        if (orderStatusPair.getSecond().isPaid()) {
                            // Clearing the disposables also cancels this poll, so no further ticks
                            // are handled after a paid status.
                            disposables.clear();
                            fetchUserInfo();
                        } else {
                            // The tick number (0 to 4 in the timing above) is what the progress
                            // bar receives.
                            int percent = orderStatusPair.getFirst().intValue();
                            mView.updateProgress(percent);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        Logger.tag("queryOrderStatus").log("onComplete");
                        // A paid last status, or no status at all, reports nothing here; success
                        // comes only through fetchUserInfo.
                        if (status != null && !status.isPaid()) {
                            mView.onPayFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Logger.tag("queryOrderStatus").log("onError");
                        // Any error from the interval or from a status request ends the poll and
                        // reports failure.
                        mView.onPayFailed();
                    }
                });
    }

    private void fetchUserInfo() {
        // This load is not added to disposables, so a later clear() does not cancel it.
        ApiRequests.getUserProfile()
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber() {

                    @Override
                    public void onNext(Object o) {
                        handleUserInfo((UserInfo) o);
                    }

                    public void handleUserInfo(UserInfo o) {
                        // The refreshed profile is cached before the view is told of success.
                        AppPrefs.setUserInfo(o);
                        mView.onPaySuccess();
                    }

                    @Override
                    public void showError(Throwable e) {
                        super.showError(e);
                        mView.onPaySuccess();
                    }

                    @Override
                    protected boolean shouldShowError() {
                        return false;
                    }
                });
    }
}
