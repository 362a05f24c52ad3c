package com.quaranix.valvivel.common.signIn;

import com.telrazo.bookshelf.utils.RxSchedulers;
import com.quaranix.valvivel.contract.SignInContract;
import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.base.error.LoadingSubscriber;
import com.quaranix.valvivel.data.bean.LoginToken;
import com.quaranix.valvivel.data.bean.UserInfo;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.quaranix.valvivel.utils.AppPrefs;
import com.valvivel.encryptnet.net.data.ResponseBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class XSignInPresenter extends BasePresenter<SignInContract.View> implements SignInContract
        .Presenter {
    /**
     * 登录，成功后保存令牌并获取用户信息
     */
    @Override
    public void login(String name, String password) {


        // The order matters. The success toast shows on main, where the login response arrives.
        // The token is saved and the profile fetched on io, and the view is called on main. A
        // failed profile fetch still reaches LoadingSubscriber after the toast was shown.
        ApiRequests.login(name, password).compose(RxSchedulers::applyObservableSchedulers)
                .doOnNext(this::showLoginSuccess).observeOn(Schedulers.io()).flatMap
                (XSignInPresenter::saveTokenAndFetchUser).map(XSignInPresenter::saveUserInfo)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new LoadingSubscriber
                (view) {
            @Override
            public void onNext(Object response) {
                onLoginSuccess((UserInfo) response);
            }

            /**
             * 登录成功
             * @param response 返回的用户信息
             */
            public void onLoginSuccess(UserInfo response) {

                ((SignInContract.View) view).onSignInSuccess();
            }

            // Adds nothing to the default error handling.
            @Override
            public boolean onResponseError(ResponseBean responseBean) {
                return super.onResponseError(responseBean);
            }
        });

    }


    /**
     * 从服务器获取用户数据
     */
    private static Observable<UserInfo> saveTokenAndFetchUser(LoginToken loginToken) throws Exception {
        //保存本地
        AppPrefs.login(loginToken);
        //向服务器申请全部数据
        return ApiRequests.getUserProfile();
    }

    /**
     * Stores the profile on the io thread before delivery to main, so onSignInSuccess runs with it
     * already saved.
     */
    private static UserInfo saveUserInfo(UserInfo userInfo) throws Exception {
        AppPrefs.setUserInfo(userInfo);
        return userInfo;
    }

    /**
     * Runs as soon as a token arrives, before the profile request.
     */
    private void showLoginSuccess(LoginToken token) throws Exception {
        view.showToast("登录成功");
    }


}
