package com.telrazo.mvp.base;

/**
 * A presenter that a screen attaches itself to when it starts and detaches when it ends.
 */
public interface MvpPresenter {

    void attachView(BaseView view);

    void detachView();

}
