/*
 * Adapts RxJava's SingleObserver so subclasses implement only onSuccess; subscription and errors
 * are ignored.
 */
package com.telrazo.bookshelf.base.rx;

import io.reactivex.disposables.Disposable;
import io.reactivex.SingleObserver;

public abstract class SimpleObserver<T> implements SingleObserver<T> {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onError(Throwable e) {

    }
}
