package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.PresenterLifecycle;
import com.quaranix.valvivel.base.StatefulView;
import com.quaranix.valvivel.data.bean.InvitationResult;
import com.quaranix.valvivel.data.bean.Qrcode;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.mvp.base.BaseView;

import java.util.List;

/**
 * Invites: the user's own invite code, a friend's code entered here, and the users who signed up
 * with the user's code.
 */
public interface InviteContract {

    interface View extends StatefulView, BaseView {

        void showInviteCode(Qrcode qrcode);

        void showInviteResults(List<InvitationResult> results);

        void onInviteCodeSubmitted();

        void showToast(String message);
    }

    interface Presenter extends BasePresenter, PresenterLifecycle {

        void loadInviteCode();

        void loadInviteResults();

        void submitInviteCode(String code);
    }
}
