/*
 * Two view–presenter pairs share this contract. On the Mine tab the presenter fetches the user
 * info for renderUserInfo and sends an entered invite code, which is answered by onInviteSuccess
 * or onInviteFailed. On the edit screen the presenter changes the nickname and email, uploads an
 * avatar and signs out, and the ProfileView callbacks answer each of these.
 */
package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.StatefulView;
import com.quaranix.valvivel.data.bean.UserInfo;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.mvp.base.IPresenter;
import com.telrazo.mvp.base.IPresenter;
import com.telrazo.mvp.base.MvpPresenter;

/**
 * The user's own profile: the Mine tab (View2, Presenter) and the edit-profile screen
 * (ProfileView, ProfilePresenter).
 */
public interface ProfileContract {

    interface View2 extends StatefulView, BaseView {

        void renderUserInfo(UserInfo userInfo);

        void loadUserInfo();

        void showNickname(String nickname);

        void showAvatar(String avatarUrl);

        void updateEmailTip(String email);

        void onInviteSuccess();

        void onInviteFailed();
    }

    interface Presenter extends IPresenter {

        void fetchUserInfo();

        void sendInviteCode(String inviteCode);
    }

    interface ProfileView extends StatefulView, BaseView {

        void onAvatarUpdated(String url);

        void onAvatarUploadFailed();

        void showNickname(String nickname);

        void showEmail(String email);

        void onSignedOut();

        void showMessage(String message);
    }

    interface ProfilePresenter extends IPresenter {

        void logout();

        void updateNickname(String nickname);

        void updateEmail(String email);

        /**
         * Takes a local image path; the uploaded URL arrives in onAvatarUpdated, and a failure in
         * onAvatarUploadFailed.
         */
        void uploadAvatar(String imagePath);
    }
}
