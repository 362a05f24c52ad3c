/*
 * The presenter takes the credentials through login, and the view offers onSignInSuccess and
 * showToast to report the outcome on screen.
 */
package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.StatefulView;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.mvp.base.BasePresenter;

/**
 * Sign-in with a username and password.
 */
public interface SignInContract {

    interface View extends StatefulView, BaseView {

        void onSignInSuccess();

        void showToast(String message);
    }

    interface Presenter extends BasePresenter {

        void login(String username, String password);
    }
}
