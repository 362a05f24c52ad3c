/*
 * Profile screen that shows the username, nickname, avatar and email from the cached UserInfo and
 * lets the user change the avatar, nickname or email or sign out. Changing the avatar passes a
 * storage-permission check and a single-image Matisse picker with request code 100, then
 * EditProfilePresenter.uploadAvatar. The uploadingAvatar flag blocks sign-out until the presenter
 * reports success or failure. Nickname and email edits open an InputDialog and pass checked input
 * to the presenter, whose callbacks update the views and post edit_avatar_success or
 * edit_email_success on RxBus.
 */
package com.quaranix.valvivel.common.editProfile;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.hwangjr.rxbus.RxBus;
import com.telrazo.mvp.base.IPresenter;
import com.telrazo.bookshelf.help.AppContext;
import com.quaranix.valvivel.contract.ProfileContract;
import com.quaranix.valvivel.base.BaseActivity;
import com.quaranix.valvivel.data.bean.UserInfo;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.utils.GlideImageEngine;
import com.quaranix.valvivel.utils.ImageUtils;
import com.quaranix.valvivel.widget.dialog.InputDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.util.List;

public class XEditProfileActivity extends BaseActivity implements ProfileContract.ProfileView {
    @BindView(R.id.rl_photo_container)
    RelativeLayout rlPhotoContainer;
    @BindView(R.id.rl_username_container)
    RelativeLayout rlUsernameContainer;
    @BindView(R.id.tv_sign_out)
    TextView tvSignOut;
    @BindView(R.id.tv_username)
    TextView tvUsername;
    @BindView(R.id.iv_cover)
    ImageView ivCover;
    @BindView(R.id.rl_nickname_container)
    RelativeLayout rlNicknameContainer;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.rl_email_container)
    RelativeLayout rlEmailContainer;
    @BindView(R.id.tv_email)
    TextView tvEmail;
    /**
     * Time in milliseconds of the last accepted sign-out tap. It starts at 0, so the first tap
     * always passes the 3-second check.
     */
    private long lastClickTime;
    /**
     * True from the start of an avatar upload until onAvatarUpdated or onAvatarUploadFailed, and
     * blocks sign-out meanwhile.
     */
    private boolean uploadingAvatar;
    /**
     * Path of the picked image most recently sent for upload.
     */
    private String photoPath;
    /**
     * Snapshot used only by initData. The click handlers reread AppPrefs so they prefill the
     * dialogs with the latest saved values.
     */
    private UserInfo userInfo;

    protected ProfileContract.ProfilePresenter newPresenter() {
        return new EditProfilePresenter();
    }

    @Override
    protected IPresenter createPresenter() {
        return newPresenter();
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, XEditProfileActivity.class));
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    @Override
    protected void setupExtras() {
        // initData dereferences this snapshot without a null check, so a cached UserInfo is
        // required.
        userInfo = AppPrefs.getUserInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_profile;
    }

    /**
     * Left empty because ButterKnife.bind runs in initData instead.
     */
    @Override
    protected void bindViews() {

    }

    @Override
    protected void initData() {
        super.initData();
        // Binding has to happen here, before the setText and image calls below touch the bound
        // fields.
        ButterKnife.bind(this);
        // The toolbar is used without a null check; useToolbar returns true for this screen.
        getToolbar().setTitle("个人资料");

        tvUsername.setText(userInfo.getUsername());
        if (TextUtils.isEmpty(userInfo.getNickname())) {
            // With no nickname set, the user tag from AppPrefs is shown instead.
            tvNickname.setText(AppPrefs.getUserTag());
        } else {
            tvNickname.setText(userInfo.getNickname());
        }
        if (TextUtils.isEmpty(userInfo.getAvatar())) {
            // An empty avatar URL falls back to the bundled default image instead of a network
            // load.
            ivCover.setImageResource(R.drawable.img_touxiang134);
        } else {
            ImageUtils.loadImage(ivCover, userInfo.getAvatar());
        }
        if (TextUtils.isEmpty(userInfo.getEmail())) {
            tvEmail.setText("绑定邮箱，接收官方动态");
        } else {
            tvEmail.setText(userInfo.getEmail());
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        rlPhotoContainer.setOnClickListener(view -> onPhotoClick(view));
        rlNicknameContainer.setOnClickListener(view -> onNicknameClick(view));
        tvSignOut.setOnClickListener(view -> onSignOutClick(view));
        rlEmailContainer.setOnClickListener(view -> onEmailClick(view));
    }

    private void onPhotoClick(View view) {
        // With read-storage permission already granted the picker opens directly. Otherwise it
        // opens only after the request succeeds.
        if (!AndPermission.hasPermission(AppContext.context, "android.permission.READ_EXTERNAL_STORAGE")) {
            requestStoragePermission();
        } else {
            openImagePicker();
        }
    }

    private void onNicknameClick(View view) {
        UserInfo userInfo = AppPrefs.getUserInfo();
        String nickname = userInfo.getNickname();
        // Prefills the current nickname and caps input at 18 characters.
        new InputDialog.Builder()
                .context(this)
                .title("修改昵称")
                .content(nickname)
                .hint("请输入用户昵称")
                .maxLength(18)
                .build()
                .show()
                .setOnConfirmListener(input -> onNicknameInput(input));
    }

    private void onNicknameInput(String input) {
        // Rejects only null or empty input; a nickname of spaces reaches the presenter.
        if (input == null || input.length() == 0) {
            showMessage("用户名格式不合法");
            return;
        }
        ((ProfileContract.ProfilePresenter) presenter).updateNickname(input);
    }

    private void onSignOutClick(View view) {
        // Ignore repeated taps within 3 seconds and while the avatar is uploading
        if (System.currentTimeMillis() - lastClickTime < 3 * 1000 || uploadingAvatar) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        ((ProfileContract.ProfilePresenter) presenter).logout();
    }


    private void onEmailClick(View view) {
        UserInfo userInfo = AppPrefs.getUserInfo();
        String contactEmail = userInfo.getEmail();
        new InputDialog.Builder()
                .context(this)
                .title("邮箱")
                .content(contactEmail)
                .hint("请输入邮箱地址")
                .maxLength(25)
                .build()
                .show()
                .setOnConfirmListener(input -> onEmailInput(input));
    }

    private void onEmailInput(String input) {
        if (TextUtils.isEmpty(input) || !input
                .matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
            showMessage("邮箱格式不合法");
            return;
        }
        ((ProfileContract.ProfilePresenter) presenter).updateEmail(input);
    }

    private void requestStoragePermission() {
        // On a grant the picker opens. A denial does nothing, so the avatar tap just has no
        // effect.
        AndPermission.with(this)
                .requestCode(200)
                .permission(new String[]{"android.permission.READ_EXTERNAL_STORAGE"})
                .rationale((requestCode, rationale) -> handlePermissionRationale(requestCode, rationale))
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantedPermissions) {
                        openImagePicker();
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {

                    }
                })
                .start();
    }

    /**
     * Shows the library's rationale dialog, which lets the user continue or cancel the pending
     * request.
     */
    private void handlePermissionRationale(int requestCode, Rationale rationale) {
        AndPermission.rationaleDialog(this, rationale).show();
    }

    /**
     * At most one image can be picked. Request code 100 must match the check in onActivityResult.
     */
    private void openImagePicker() {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .maxSelectable(1)
                .countable(true)
                .imageEngine(new GlideImageEngine())
                .forResult(100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result list leaves uploadingAvatar false, so sign-out stays
        // possible.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                List<String> pathList = Matisse.obtainPathResult(data);
                if (pathList.size() > 0) {
                    // Set before the upload starts, so sign-out stays blocked until
                    // onAvatarUpdated or onAvatarUploadFailed clears it.
                    uploadingAvatar = true;
                    // Only the first path is used, which fits maxSelectable(1).
                    photoPath = pathList.get(0);
                    ((ProfileContract.ProfilePresenter) presenter).uploadAvatar(photoPath);
                }
            }
        }
    }

    @Override
    public void onAvatarUpdated(String url) {
        ImageUtils.loadImage(ivCover, url);
        // The new URL is broadcast on RxBus after the local image view is updated.
        RxBus.get().post("edit_avatar_success", url);
        uploadingAvatar = false;
    }

    @Override
    public void onAvatarUploadFailed() {
        // The flag is cleared so sign-out works again. ivCover keeps the previous avatar.
        uploadingAvatar = false;
    }

    @Override
    public void showNickname(String nickname) {
        tvNickname.setText(nickname);
    }

    @Override
    public void showEmail(String email) {
        tvEmail.setText(email);
        // Besides updating the row, this posts the new email on RxBus.
        RxBus.get().post("edit_email_success", email);
    }

    @Override
    public void onSignedOut() {
        // Signing out closes this screen.
        finish();
    }
}
