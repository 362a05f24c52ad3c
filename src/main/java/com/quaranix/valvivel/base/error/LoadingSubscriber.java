/*
 * BaseSubscriber that mirrors a request on a StateView: subscribing shows the empty state, server
 * errors show the error state, other errors toast and restore content, and completion shows
 * content.
 */
package com.quaranix.valvivel.base.error;

import com.quaranix.valvivel.base.StateLayoutManager;
import com.valvivel.encryptnet.net.data.ResponseBean;

import io.reactivex.disposables.Disposable;

/**
 * 网络请求轮子
 *
 */
public abstract  class  LoadingSubscriber<T> extends BaseSubscriber<T>{

    private StateLayoutManager.StateView view;
    public LoadingSubscriber(StateLayoutManager.StateView view) {
        this.view = view;
    }

    @Override
    public void onSubscribe(Disposable d) {
        super.onSubscribe(d);
        view.showEmpty(null);
    }

    @Override
    public boolean onResponseError(ResponseBean errorBean) {
        view.showError(errorBean == null ? null : errorBean.getMsg());
        // Returns the base false, so the bean is still posted to the global bus.
        return super.onResponseError(errorBean);
    }

    @Override
    public void showError(Throwable e) {
        super.showError(e);
        view.showContent();
    }

    @Override
    public void onComplete() {
        view.showContent();
    }
}
