/*
 * Loads the user profile from the network, stores it in AppPrefs and passes it to the view. It
 * also submits invite codes and turns tagged RxBus events into view refreshes. Each request's
 * Disposable is added to the inherited disposables collection when it subscribes.
 */
package com.quaranix.valvivel.home.profile;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.telrazo.bookshelf.base.rx.BaseObserver;
import com.telrazo.bookshelf.utils.RxSchedulers;
import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.base.error.LoadingSubscriber;
import com.quaranix.valvivel.contract.ProfileContract;
import com.quaranix.valvivel.data.bean.UserInfo;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.quaranix.valvivel.utils.AppPrefs;

import io.reactivex.disposables.Disposable;

public class ProfilePresenter extends BasePresenter<ProfileContract.View2> implements ProfileContract.Presenter {

    @Override
    protected boolean isRxBusEnabled() {
        return true;
    }

    @Override
    public void fetchUserInfo() {
        // doOnNext runs before the observer's onNext, so AppPrefs already holds the new user when
        // renderUserInfo runs. If saving throws, the stream errors instead and nothing is
        // rendered.
        ApiRequests.getUserProfile()
                .compose(RxSchedulers::applyObservableSchedulers)
                .doOnNext(ProfilePresenter::saveUserInfo)
                .subscribe(new BaseObserver() {
                    @Override
                    public void onNext(Object userInfo) {
                        // The cast assumes getUserProfile emits a UserInfo; any other type fails
                        // here with a ClassCastException.
                        onUserInfo((UserInfo) userInfo);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Goes into the same disposables collection that sendInviteCode uses.
                        ProfilePresenter.this.disposables.add(d);
                    }

                    public void onUserInfo(UserInfo userInfo) {
                        ProfilePresenter.this.view.renderUserInfo(userInfo);
                    }
                });

    }

    private static void saveUserInfo(UserInfo userInfo) throws Exception {
        AppPrefs.setUserInfo(userInfo);
    }

    @Override
    public void sendInviteCode(String inviteCode) {
        // No dialog is closed here; the view's onInviteSuccess closes it after a successful
        // response.
        ApiRequests.submitInviteCode(inviteCode)
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new LoadingSubscriber<Object>(view) {

                    @Override
                    public void onNext(Object successEntity) {
                        view.onInviteSuccess();
                    }

                    // The fragment's onInviteFailed is empty, so only the base error handling
                    // has a visible effect there.
                    @Override
                    public void showError(Throwable e) {
                        super.showError(e);
                        view.onInviteFailed();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                    }
                });
    }

    /**
     * Sign-in and sign-out both re-render from the AppPrefs cache through loadUserInfo, without a
     * network fetch.
     */
    @Subscribe(tags = {@Tag("sign_in_success_refresh_view")})
    public void refreshViewAfterSignIn(String empty) {
        view.loadUserInfo();
    }

    @Subscribe(tags = {@Tag("sign_out_success_refresh_view")})
    public void refreshViewAfterSignOut(String empty) {
        view.loadUserInfo();
    }

    @Subscribe(tags = {@Tag("edit_nickname_success")})
    public void refreshNickName(String newNickName) {
        view.showNickname(newNickName);
    }

    @Subscribe(tags = {@Tag("edit_avatar_success")})
    public void updateAvatar(String avatarUrl) {
        view.showAvatar(avatarUrl);
    }

    /**
     * updateEmailTip uses the value only to pick the tip's visibility: empty shows it and
     * non-empty hides it.
     */
    @Subscribe(tags = {@Tag("edit_email_success")})
    public void refreshEmail(String newEmail) {
        view.updateEmailTip(newEmail);
    }

    /**
     * This is the only bus event that starts a network fetch; the Boolean payload is ignored.
     */
    @Subscribe(tags = {@Tag("refresh_user_info")})
    public void onRefreshUserInfo(Boolean refresh) {
        fetchUserInfo();
    }
}
