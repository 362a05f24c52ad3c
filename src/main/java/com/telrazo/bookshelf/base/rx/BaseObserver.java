package com.telrazo.bookshelf.base.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import logging.core.Logger;

/**
 * Observer whose subclasses implement onNext and override only the other callbacks they need.
 * By default the subscription is not kept, an error is only logged, and completion does nothing.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        Logger.tag("BaseObserver").log("onError: %s", e);
    }

    @Override
    public void onComplete() {
    }
}
