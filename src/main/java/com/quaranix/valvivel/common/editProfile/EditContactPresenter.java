/*
 * Saves the user's email or phone to the server and then to local preferences. Each update reads
 * the cached UserInfo and resends all four profile fields with one of them replaced, so the other
 * three keep their cached values. As soon as the server result arrives, each chain shows a
 * message. It then writes the new value into AppPrefs on the io scheduler and switches back to the
 * main thread to show the value in the view.
 */
package com.quaranix.valvivel.common.editProfile;

import com.telrazo.bookshelf.utils.RxSchedulers;
import com.quaranix.valvivel.contract.EditContactContract;
import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.data.bean.UserInfo;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.quaranix.valvivel.utils.AppPrefs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class EditContactPresenter extends BasePresenter<EditContactContract.ContactView> implements EditContactContract.ContactPresenter {
    @Override
    public void updateEmail(String email) {
        // This needs a cached UserInfo, because its getters are called without a null check.
        UserInfo info = AppPrefs.getUserInfo();
        // showEmailSuccess runs for every emitted value without looking at the Boolean. The prefs
        // write after it happens only because observeOn moves the map onto an io thread.
        ApiRequests.editUserProfile(info.getNickname(), info.getAvatar(), email, info.getPhone())
                .compose(RxSchedulers::applyObservableSchedulers)
                .doOnNext(aBoolean -> showEmailSuccess(aBoolean))
                .observeOn(Schedulers.io())
                .map(aBoolean -> saveEmailLocally(email, aBoolean))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The cast holds because saveEmailLocally returns the server Boolean
                        // unchanged.
                        onEmailSaved((Boolean) o);
                    }

                    // The flag is ignored; the view gets the email captured from updateEmail's
                    // argument.
                    public void onEmailSaved(Boolean aBoolean) {
                        view.showEmail(email);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void showEmailSuccess(Boolean aBoolean) throws Exception {
        view.showMessage("修改成功");
    }

    /**
     * Reloads UserInfo at save time instead of reusing the earlier snapshot, so only the email
     * field changes in whatever is cached now. The Boolean is passed through for onNext.
     */
    private static Boolean saveEmailLocally(String email, Boolean aBoolean) throws Exception {
        UserInfo info = AppPrefs.getUserInfo();
        info.setEmail(email);
        AppPrefs.setUserInfo(info);
        return aBoolean;
    }

    @Override
    public void updatePhone(String phone) {
        // Same flow as updateEmail, but the cached email is sent and the phone is replaced.
        UserInfo info = AppPrefs.getUserInfo();
        ApiRequests.editUserProfile(info.getNickname(), info.getAvatar(), info.getEmail(), phone)
                .compose(RxSchedulers::applyObservableSchedulers)
                .doOnNext(aBoolean -> showPhoneSuccess(aBoolean))
                .observeOn(Schedulers.io())
                .map(aBoolean -> savePhoneLocally(phone, aBoolean))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The cast holds because savePhoneLocally passes the server Boolean
                        // through unchanged.
                        onPhoneSaved((Boolean) o);
                    }

                    public void onPhoneSaved(Boolean aBoolean) {
                        view.showPhone(phone);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void showPhoneSuccess(Boolean aBoolean) throws Exception {
        view.showMessage("修改成功");
    }

    /**
     * Like saveEmailLocally, it rewrites only the phone in the freshly read UserInfo and returns
     * the Boolean untouched.
     */
    private static Boolean savePhoneLocally(String phone, Boolean aBoolean) throws Exception {
        UserInfo info = AppPrefs.getUserInfo();
        info.setPhone(phone);
        AppPrefs.setUserInfo(info);
        return aBoolean;
    }
}
