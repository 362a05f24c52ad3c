/*
 * Runs registration for a LoginContract view as one RxJava chain. It calls the register API, may
 * show a success message, stores the returned token, fetches the user's profile, stores that
 * profile, and then tells the view which kind of registration finished. The caller's oneClick flag
 * decides whether the message is shown. It also decides whether the view gets the credentials back
 * or a plain success callback. Errors from any step reach the LoadingSubscriber's error handler.
 */
package com.quaranix.valvivel.common.register;

import com.telrazo.bookshelf.utils.RxSchedulers;
import com.quaranix.valvivel.contract.LoginContract;
import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.base.error.LoadingSubscriber;
import com.quaranix.valvivel.data.bean.LoginToken;
import com.quaranix.valvivel.data.bean.UserInfo;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.quaranix.valvivel.utils.AppPrefs;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RegisterPresenter extends BasePresenter<LoginContract.View> implements LoginContract.Presenter {

    // Registers, stores the token, then loads and stores the user profile.
    @Override
    public void register(final String username, final String password, boolean oneClick) {
        ApiRequests.register(username, password)
                .compose(RxSchedulers::applyObservableSchedulers)
                .doOnNext(token -> showRegisterSuccess(oneClick, token))
                .observeOn(Schedulers.io())
                .flatMap(RegisterPresenter::saveToken)
                .map(RegisterPresenter::saveUserInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoadingSubscriber(view) {
                    @Override
                    public void onNext(Object o) {
                        handleUserInfo((UserInfo) o);
                    }

                    public void handleUserInfo(UserInfo info) {
                        // Only the one-click path passes username and password back, captured from
                        // register's own arguments.
                        if (oneClick) {
                            RegisterPresenter.this.view.showOneClickResult(username, password);
                        } else {
                            RegisterPresenter.this.view.onRegisterSuccess();
                        }

                        AppPrefs.postSignInSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Calling super keeps LoadingSubscriber's own error handling before the
                        // stack trace is printed.
                        super.onError(e);
                        e.printStackTrace();
                    }
                });
    }

    private void showRegisterSuccess(boolean oneClick, LoginToken token) throws Exception {
        if (!oneClick)
            view.showMessage("注册成功");
    }

    /**
     * The token is stored first, and then the profile request's observable takes the token's place
     * in the stream.
     */
    private static ObservableSource<UserInfo> saveToken(LoginToken token) throws Exception {
        AppPrefs.login(token);
        return ApiRequests.getUserProfile();
    }

    /**
     * Returns the same profile so that it continues downstream to onNext.
     */
    private static UserInfo saveUserInfo(UserInfo info) throws Exception {
        AppPrefs.setUserInfo(info);
        return info;
    }
}
