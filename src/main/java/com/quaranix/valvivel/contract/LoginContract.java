package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.StatefulView;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.mvp.base.IPresenter;

/**
 * Registration: a typed account, or a one-click account whose credentials are shown to be saved.
 */
public interface LoginContract {

    interface View extends StatefulView, BaseView {

        void showOneClickResult(String username, String password);

        void onRegisterSuccess();

        void showMessage(String message);
    }

    interface Presenter extends IPresenter {

        void register(String username, String password, boolean oneClick);
    }
}
