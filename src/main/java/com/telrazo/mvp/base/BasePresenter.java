package com.telrazo.mvp.base;

/**
 * The presenter type screens return from createPresenter; contracts extend it.
 */
public interface BasePresenter extends MvpPresenter {

}
