/*
 * Hooks a presenter exposes to its view: disposables, view teardown and retry.
 */
package com.quaranix.valvivel.base;

import io.reactivex.disposables.CompositeDisposable;

public interface PresenterLifecycle {

    CompositeDisposable getDisposables();

    void onViewDestroyed();

    void onRetry();

}
