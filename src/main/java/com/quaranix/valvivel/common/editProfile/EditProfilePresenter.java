/*
 * Handles the profile screen's actions: logout, nickname and email edits, and avatar upload. Each
 * action chains server calls through RxJava, writes the result into the user info stored in
 * AppPrefs, and then tells the view. Edits always send the full profile (nickname, avatar, email,
 * phone) read from AppPrefs with one field replaced, so a stored user is expected before any edit.
 * The avatar path first compresses the image with Luban and only starts the upload chain from the
 * compression callback.
 */
package com.quaranix.valvivel.common.editProfile;

import com.hwangjr.rxbus.RxBus;
import com.telrazo.bookshelf.help.AppContext;
import com.telrazo.bookshelf.utils.RxSchedulers;
import com.quaranix.valvivel.contract.ProfileContract;
import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.base.error.LoadingSubscriber;
import com.quaranix.valvivel.data.bean.Start;
import com.quaranix.valvivel.data.bean.UploadResult;
import com.quaranix.valvivel.data.bean.UserInfo;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.utils.ImageUtils;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class EditProfilePresenter extends BasePresenter<ProfileContract.ProfileView> implements ProfileContract.ProfilePresenter {
    @Override
    public void logout() {
        // Steps run in this order: the logout request, then a fetch of start info, then local user
        // data is cleared, then a fresh profile is fetched and stored as the new user info. The
        // final emission is that profile, which onNext receives.
        ApiRequests.logout()
                .flatMap(EditProfilePresenter::logoutRequest)
                .map(EditProfilePresenter::clearLocalUser)
                .flatMap(EditProfilePresenter::requestLogout)
                .doOnNext(userInfo -> AppPrefs.setUserInfo(userInfo))
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new LoadingSubscriber(view) {
                    @Override
                    public void onNext(Object o) {
                        // The cast to UserInfo holds because the last flatMap in the chain emits
                        // the profile from getUserProfile.
                        handleLogout((UserInfo) o);
                    }

                    // After the message and the view callback, AppPrefs.postSignOutSuccess is
                    // called so sign-out is announced beyond this view.
                    public void handleLogout(UserInfo userInfo) {
                        view.showMessage("退出成功");
                        view.onSignedOut();
                        AppPrefs.postSignOutSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The stack trace is printed after the LoadingSubscriber's own error
                        // handling.
                        super.onError(e);
                        e.printStackTrace();
                    }
                });
    }

    /**
     * The Boolean from the logout call is ignored, so either true or false leads on to fetching
     * start info.
     */
    private static ObservableSource<Start> logoutRequest(Boolean isLogout) throws Exception {
        return ApiRequests.getStart();
    }

    /**
     * Clears local user state as a side effect inside map and passes start through unchanged so
     * the chain can go on.
     */
    private static Start clearLocalUser(Start start) throws Exception {
        AppPrefs.logout();
        return start;
    }

    /**
     * The start value is ignored; it only orders this profile fetch after local data is cleared.
     */
    private static ObservableSource<UserInfo> requestLogout(Start start) throws Exception {
        return ApiRequests.getUserProfile();
    }

    @Override
    public void updateNickname(String nickname) {
        UserInfo userInfo = AppPrefs.getUserInfo();
        // Only the nickname differs from the stored profile. The success message runs in doOnNext,
        // persistence runs on Schedulers.io, and the view update and bus post come back on the
        // Android main thread.
        ApiRequests.editUserProfile(nickname, userInfo.getAvatar(), userInfo.getEmail(), userInfo.getPhone())
                .compose(RxSchedulers::applyObservableSchedulers)
                .doOnNext(this::onNicknameSaved)
                .observeOn(Schedulers.io())
                .map(isSaved -> saveNickname(nickname, isSaved))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onSaved((Boolean) o);
                    }

                    // The RxBus post under the tag "edit_nickname_success" carries the new
                    // nickname to other subscribers of that tag.
                    public void onSaved(Boolean s) {
                        view.showNickname(nickname);
                        RxBus.get().post("edit_nickname_success", nickname);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * The message is shown for any emitted value, whether true or false.
     */
    private void onNicknameSaved(Boolean isSaved) throws Exception {
        view.showMessage("修改成功");
    }

    /**
     * Re-reads the stored user at save time rather than reusing the copy read before the request,
     * then sets the nickname and stores it again; isSaved is returned unchanged for onNext.
     */
    private static Boolean saveNickname(String nickname, Boolean isSaved) throws Exception {
        UserInfo userInfo = AppPrefs.getUserInfo();
        userInfo.setNickname(nickname);
        AppPrefs.setUserInfo(userInfo);
        return isSaved;
    }

    @Override
    public void updateEmail(String email) {
        UserInfo userInfo = AppPrefs.getUserInfo();
        // Same sequence as the nickname edit with email replaced; unlike that path, nothing is
        // posted on RxBus.
        ApiRequests.editUserProfile(userInfo.getNickname(), userInfo.getAvatar(), email, userInfo.getPhone())
                .compose(RxSchedulers::applyObservableSchedulers)
                .doOnNext(this::onEmailSaved)
                .observeOn(Schedulers.io())
                .map(isSaved -> saveEmail(email, isSaved))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onSaved((Boolean) o);
                    }

                    public void onSaved(Boolean s) {
                        view.showEmail(email);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void onEmailSaved(Boolean isSaved) throws Exception {
        view.showMessage("修改成功");
    }

    /**
     * Re-reads the stored user, replaces only the email and stores it, then passes isSaved
     * through.
     */
    private static Boolean saveEmail(String email, Boolean isSaved) throws Exception {
        UserInfo userInfo = AppPrefs.getUserInfo();
        userInfo.setEmail(email);
        AppPrefs.setUserInfo(userInfo);
        return isSaved;
    }

    /**
     * Luban's ignoreBy(100) leaves files of 100 KB or less uncompressed. The File it hands to
     * onSuccess is what gets uploaded.
     */
    @Override
    public void uploadAvatar(String imagePath) {
        // 压缩图片
        Luban.with(AppContext.context)
                .load(new File(imagePath))
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The chain uploads the file, sends the returned URL as the new avatar,
                        // refetches the profile, stores it, and emits the avatar URL held by the
                        // server's profile.
                        ImageUtils.uploadImageFile(file.getAbsolutePath(), "avatar")
                                .flatMap(EditProfilePresenter::submitAvatar)
                                .flatMap(EditProfilePresenter::fetchUserProfile)
                                .map(EditProfilePresenter::saveAvatar)
                                .compose(RxSchedulers::applyObservableSchedulers)
                                .subscribe(new LoadingSubscriber(view)
                                {
                                    @Override
                                    public void onNext(Object o) {
                                        onAvatarSaved((String) o);
                                    }

                                    public void onAvatarSaved(String url) {
                                        view.onAvatarUpdated(url);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Besides the base handling, the view is told the upload
                                        // failed so it can reset its avatar state.
                                        super.onError(e);
                                        e.printStackTrace();
                                        view.onAvatarUploadFailed();
                                    }
                                });
                    }

                    // If compression fails, nothing is uploaded and the view shows a message.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.showMessage("头像上传失败");
                        view.onAvatarUploadFailed();
                    }
                })
                .launch();
    }

    /**
     * The uploaded file's URL becomes the avatar. Nickname, email and phone are resent from the
     * stored user so they stay unchanged.
     */
    private static ObservableSource<Boolean> submitAvatar(UploadResult upload) throws Exception {
        String url = upload.getUrl();
        UserInfo userInfo = AppPrefs.getUserInfo();
        return ApiRequests.editUserProfile(userInfo.getNickname(), url, userInfo.getEmail(), userInfo.getPhone());
    }

    /**
     * The save result is ignored; any emission triggers the profile refetch.
     */
    private static ObservableSource<UserInfo> fetchUserProfile(Boolean isSaved) throws Exception {
        return ApiRequests.getUserProfile();
    }

    /**
     * Stores the whole server profile, not just the avatar, and returns its avatar URL so the view
     * shows what the server holds.
     */
    private static String saveAvatar(UserInfo userInfo) throws Exception {
        AppPrefs.setUserInfo(userInfo);
        return userInfo.getAvatar();
    }
}
