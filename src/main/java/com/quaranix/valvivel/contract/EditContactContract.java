/*
 * updateEmail and updatePhone send the new values; the presenter answers through showEmail and
 * showPhone and reports other outcomes as text in showMessage.
 */
package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.StatefulView;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.mvp.base.IPresenter;

/**
 * The contact email and phone of the signed-in user.
 */
public interface EditContactContract {

    interface ContactView extends StatefulView, BaseView {

        void showEmail(String email);

        void showPhone(String phone);

        void showMessage(String message);
    }

    interface ContactPresenter extends IPresenter {

        void updateEmail(String email);

        void updatePhone(String phone);
    }
}
