package com.quaranix.valvivel.base;

import com.telrazo.mvp.base.BaseView;
import com.telrazo.mvp.base.MvpPresenter;

/**
 * Presenter base that keeps the view and a disposable container, with optional RxBus registration.
 */
public abstract class BasePresenter<T extends StatefulView & BaseView> implements
        MvpPresenter,
        PresenterLifecycle {

    /**
     * Static and reassigned on each attach, so it holds the class name of the last presenter
     * attached.
     */
    protected static String logTag = "BaseXPresenterImpl";

    protected T view;
    protected final io.reactivex.disposables.a_2 disposables = new io.reactivex.disposables.a_2();

    @Override
    public void attachView(BaseView iView) {
        logTag = getClass().getSimpleName();
        b.a.a_2.a(logTag).a("attachView");
        // The unchecked cast checks only the erased bound, StatefulView, so a view without it
        // throws ClassCastException here.
        view = (T) iView;
        // Override isRxBusEnabled to return true to register with RxBus on attach.
        if (isRxBusEnabled()) {
            com.hwangjr.rxbus.b_2.a().a(this);
        }
    }

    @Override
    public void detachView() {
        b.a.a_2.a(logTag).a("detachView");
        disposables.a();
        com.hwangjr.rxbus.b_2.a().b(this);
    }

    @Override
    public io.reactivex.disposables.a_2 getDisposables() {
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
