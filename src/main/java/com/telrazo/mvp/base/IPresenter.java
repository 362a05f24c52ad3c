package com.telrazo.mvp.base;

/**
 * The presenter type some screens and contracts name instead of {@link BasePresenter}.
 */
public interface IPresenter extends MvpPresenter {

}
