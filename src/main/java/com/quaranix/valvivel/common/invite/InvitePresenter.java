/*
 * Backs the invite screen with three independent requests: the user's own code, the list of invite
 * results and the submission of a friend's code. Each one runs through RxSchedulers and adds its
 * subscription to the presenter's disposables so it can be dropped with the presenter. They differ
 * in error handling: the code load uses a NetworkErrorSubscriber given the view, the results use a
 * plain BaseSubscriber, and the submission uses a LoadingSubscriber given the view.
 */
package com.quaranix.valvivel.common.invite;

import com.hwangjr.rxbus.RxBus;
import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.base.error.LoadingSubscriber;
import com.quaranix.valvivel.base.error.NetworkErrorSubscriber;
import com.quaranix.valvivel.contract.InviteContract;
import com.quaranix.valvivel.data.bean.InvitationResult;
import com.quaranix.valvivel.data.bean.Qrcode;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.telrazo.bookshelf.utils.RxSchedulers;

import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * Loads the user's invite code ("invite::code") and results ("invite::result"), and submits a
 * friend's code ("invite::submit"). Whether a code is accepted is the server's answer.
 */
public class InvitePresenter extends BasePresenter<InviteContract.View> implements InviteContract.Presenter {

    @Override
    public void loadInviteCode() {
        // NetworkErrorSubscriber is given the view, which ties this load to the error page that
        // onRetry answers.
        ApiRequests.getInviteCode()
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new NetworkErrorSubscriber<Qrcode>(view) {
                    @Override
                    public void onNext(Qrcode qrcode) {
                        view.showInviteCode(qrcode);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The superclass handling runs before the subscription is stored; the
                        // other two requests keep this same order.
                        super.onSubscribe(d);
                        disposables.add(d);
                    }
                });
    }

    @Override
    public void loadInviteResults() {
        // A plain BaseSubscriber, so a failure here does not bring up the retry page.
        ApiRequests.getInviteResults()
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber<List<InvitationResult>>() {
                    @Override
                    public void onNext(List<InvitationResult> results) {
                        view.showInviteResults(results);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                    }
                });
    }

    @Override
    public void submitInviteCode(String code) {
        // LoadingSubscriber is given the view, and the screen hears of success only through onNext
        // below.
        ApiRequests.submitInviteCode(code)
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new LoadingSubscriber<Object>(view) {
                    @Override
                    public void onNext(Object o) {
                        view.showToast("邀请码提交成功");
                        // A reward the server gives for the code shows in the refreshed profile.
                        RxBus.get().post("refresh_user_info", Boolean.TRUE);
                        // Runs after the refresh event is posted, so the view is told last.
                        view.onInviteCodeSubmitted();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                    }
                });
    }

    /**
     * The error page's button: only the code load shows that page.
     */
    @Override
    public void onRetry() {
        // Repeats only the code load; results already shown stay as they are.
        loadInviteCode();
    }
}
