/*
 * Drives a StateView like LoadingSubscriber, but after the toast a non-server error leaves the
 * view in its error state, with a fixed network text for UnknownHostException or otherwise the
 * exception's own message.
 */
package com.quaranix.valvivel.base.error;

import com.quaranix.valvivel.base.StateLayoutManager;
import com.valvivel.encryptnet.net.data.ResponseBean;

import java.net.UnknownHostException;

import io.reactivex.disposables.Disposable;

/**
 * 网络请求轮子
 *
 */
public abstract  class  NetworkErrorSubscriber<T> extends BaseSubscriber<T>{

    private StateLayoutManager.StateView view;


    public NetworkErrorSubscriber(StateLayoutManager.StateView view) {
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
        // Returns false, so the bean still reaches the global bus.
        return super.onResponseError(errorBean);
    }

    @Override
    public void showError(Throwable e) {
        super.showError(e);
        // Here e has already been unwrapped from any CompositeException, so a host lookup failure
        // inside one still gets the fixed text.
        if(e instanceof UnknownHostException){
            view.showError("网络连接出小差，换个网络试试。");
        }else {
            view.showError(e.getMessage());
        }
    }


    @Override
    public void onComplete() {
        view.showContent();
    }
}
