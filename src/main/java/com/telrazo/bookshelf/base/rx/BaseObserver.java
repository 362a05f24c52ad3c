package com.telrazo.bookshelf.base.rx;

import com.quaranix.valvivel.base.error.BaseSubscriber;

/**
 * Observer whose subclasses implement onNext and override only the other callbacks they need. It
 * is BaseSubscriber under the bookshelf's name: server error codes go to the global handler, other
 * errors are shown as a toast.
 */
public abstract class BaseObserver<T> extends BaseSubscriber<T> {
}
