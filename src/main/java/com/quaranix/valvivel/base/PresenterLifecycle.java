package com.quaranix.valvivel.base;

/**
 * Lets views reach a presenter's disposables, view teardown and retry hooks.
 */
public interface PresenterLifecycle {

    io.reactivex.disposables.a_2 getDisposables();

    void onViewDestroyed();

    void onRetry();

}
