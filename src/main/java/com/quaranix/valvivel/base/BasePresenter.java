/*
 * Presenter base that keeps the attached view, collects Rx subscriptions in one
 * CompositeDisposable and can register with RxBus. detachView clears the subscriptions and
 * unregisters from the bus. onViewDestroyed and onRetry are empty hooks for subclasses.
 */
package com.quaranix.valvivel.base;

import com.hwangjr.rxbus.RxBus;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.mvp.base.MvpPresenter;

import io.reactivex.disposables.CompositeDisposable;
import timber.log.Timber;

public abstract class BasePresenter<T extends StatefulView & BaseView> implements
        MvpPresenter,
        PresenterLifecycle {

    protected static String logTag = "BaseXPresenterImpl";

    /**
     * The attached view, under both names.
     */
    protected T view;
    protected T mView;
    protected final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void attachView(BaseView iView) {
        // logTag is static, so every presenter logs under the class name of whichever one attached
        // most recently.
        logTag = getClass().getSimpleName();
        Timber.tag(logTag).d("attachView");
        // The cast to T erases to StatefulView, so a view that does not implement it fails here.
        view = mView = (T) iView;
        if (isRxBusEnabled()) {
            RxBus.get().register(this);
        }
    }

    @Override
    public void detachView() {
        Timber.tag(logTag).d("detachView");
        // clear rather than dispose, so the container still accepts subscriptions if a view
        // attaches again.
        disposables.clear();
        RxBus.get().unregister(this);
    }

    @Override
    public CompositeDisposable getDisposables() {
        return disposables;
    }

    @Override
    public void onViewDestroyed() {

    }

    @Override
    public void onRetry() {

    }

    protected boolean isRxBusEnabled() {
        return false;
    }

}
