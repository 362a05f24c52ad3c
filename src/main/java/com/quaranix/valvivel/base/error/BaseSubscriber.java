/*
 * Base RxJava Observer that sorts failures by source. onError first unwraps a CompositeException
 * to its first inner error. A server-kind RetrofitException with a matched bean then goes to
 * onResponseError and, unless that returns true, is posted on RxBus under "global_error_code". Any
 * other error goes to showError, which toasts the ErrorMessages text when shouldShowError allows.
 * Subclasses supply onNext and override the hooks; onSubscribe and onComplete do nothing here.
 */
package com.quaranix.valvivel.base.error;

import com.hwangjr.rxbus.RxBus;
import com.quaranix.valvivel.utils.ToastUtils;
import com.valvivel.encryptnet.net.data.ResponseBean;
import com.valvivel.encryptnet.net.data.exception.RetrofitException;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import logging.core.Logger;
import io.reactivex.Observer;

/**
 * Server errors go to onResponseError or, if not handled there, to the global error bus;
 * other errors are shown as a toast.
 *
 * @param <T>
 */
public abstract class BaseSubscriber<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
        //nothing
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
            //查询错误源，如果错误源是CompositeException，取list最前面的
        if(e instanceof CompositeException) {
            CompositeException compositeException = ((CompositeException) e);
            if(compositeException.getExceptions().size()>0){
                // Only the first inner error decides the handling; with an empty list the
                // composite itself stays and takes the toast path.
                e=compositeException.getExceptions().get(0);
            }
        }
        ResponseBean serverBean = extractServerBean(e);
        if (serverBean != null) {
            // The default false means the bean also reaches the global bus listeners.
            if (!onResponseError(serverBean)) {
                RxBus.get().post("global_error_code", serverBean);
            }
        } else {
            showError(e);
        }
    }

    @Override
    public void onComplete() {
    }


    /**
     * Returns null for non-Retrofit errors and for kinds other than SERVER, so those are shown as
     * a toast; a SERVER error with no matched bean ends up there too.
     */
    private ResponseBean extractServerBean(Throwable e) {
        if (e instanceof RetrofitException) {
            RetrofitException retrofitException = (RetrofitException) e;
            if (retrofitException.getKind() == RetrofitException.Kind.SERVER) {
                return retrofitException.getMatchedServerError();
            }
        }
        return null;
    }


    public void showError(Throwable e) {
        if (shouldShowError())
            ToastUtils.showToast(buildErrorMessage(e));
    }

    protected String buildErrorMessage(Throwable e) {
      // Logs the raw message before it is mapped to user text.
      Logger.log("okhttp: e:%s", e.getMessage());
        return ErrorMessages.getErrorMessage(e);
    }

    protected boolean shouldShowError() {
        return true;
    }


    /**
     * 做一些额外处理
     *
     * @return true 表示不进一步进行处理，false表示走正常异常处理逻辑
     */
    public boolean onResponseError(ResponseBean errorBean) {
        return false;
    }
}
