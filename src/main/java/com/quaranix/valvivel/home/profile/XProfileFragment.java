/*
 * Shows the user's nickname and avatar, tips from the cached start configuration, a night-mode
 * switch, and badges for unread messages and cached videos. Taps on those views open other
 * screens. A single onClick dispatches every registered view by its id. The invite-code dialog
 * sends its code through the presenter, whose callbacks close the dialog or re-render. The
 * fragment also listens to the shared download manager, so the video-cache badge follows each
 * download change.
 */
package com.quaranix.valvivel.home.profile;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.feijinetwork.xiaoshuo.R;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.telrazo.bookshelf.MApplication;
import com.quaranix.valvivel.base.BaseActivity;
import com.telrazo.bookshelf.utils.ThemeUtils;
import com.telrazo.bookshelf.utils.KeyboardUtils;
import com.telrazo.bookshelf.view_valvivel.video.download.VideoDownloadManager;
import com.telrazo.mvp.base.IPresenter;
import com.quaranix.valvivel.base.BaseFragment;
import com.quaranix.valvivel.chat.conversion.XConversionActivity;
import com.quaranix.valvivel.common.classifysort.ClassificationManager;
import com.quaranix.valvivel.common.dlApk.XDlApkActivity;
import com.quaranix.valvivel.common.editProfile.XEditContactActivity;
import com.quaranix.valvivel.common.editProfile.XEditProfileActivity;
import com.quaranix.valvivel.common.exchangeCode.XExchangeCodeActivity;
import com.quaranix.valvivel.common.invite.XInviteActivity;
import com.quaranix.valvivel.common.notice.XNoticeActivity;
import com.quaranix.valvivel.common.register.XRegisterActivity;
import com.quaranix.valvivel.common.settings.XSettingsActivity;
import com.quaranix.valvivel.common.theme.XThemeActivity;
import com.quaranix.valvivel.common.viewhistory.VideoCacheManagerActivity;
import com.quaranix.valvivel.common.viewhistory.ViewHistoryActivity;
import com.quaranix.valvivel.common.vip.balance.XBalanceActivity;
import com.quaranix.valvivel.common.vip.vip.XVipActivity;
import com.quaranix.valvivel.contract.ProfileContract;
import com.quaranix.valvivel.data.bean.Start;
import com.quaranix.valvivel.data.bean.UserInfo;
import com.quaranix.valvivel.home.bookshelf.XBookShelfActivity;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.utils.ImageUtils;
import com.quaranix.valvivel.utils.ToastUtils;
import com.quaranix.valvivel.widget.tab.SimpleMenuItem;

import java.util.List;

/**
 * Profile page. At start it renders the cached user from AppPrefs, refetches
 * from the network when shown, and reacts to clicks and presenter callbacks. ButterKnife sets the
 * view fields, and they are null after unbind.
 */
public class XProfileFragment extends BaseFragment implements View.OnClickListener,
        DownloadManager.Listener, ProfileContract.View2 {

    @BindView(R.id.iv_cover)
    ImageView ivCover;
    @BindView(R.id.tv_to_login)
    TextView tvToLogin;
    @BindView(R.id.tv_feedback)
    TextView tvFeedback;
    @BindView(R.id.tv_night_theme)
    TextView tvNightTheme;
    @BindView(R.id.tv_setting)
    TextView tvSetting;
    @BindView(R.id.tv_state_description)
    TextView tvStateDescription;
    @BindView(R.id.tv_message)
    TextView mTvMessage;
    @BindView(R.id.tv_notice)
    TextView mTvNotice;
    @BindView(R.id.smi_new_message)
    SimpleMenuItem mSmiNewMessage;
    @BindView(R.id.tv_history)
    TextView tvToHistory;
    @BindView(R.id.layout_video_cache)
    View mLayoutVideoCache;
    @BindView(R.id.tv_video_cache)
    TextView mTvVideoCache;
    @BindView(R.id.smi_cache_count)
    SimpleMenuItem mSmiVideoCache;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.tv_exchange_code)
    TextView tvExchangeCode;
    @BindView(R.id.tv_email_tip)
    TextView tvEmailTip;
    @BindView(R.id.tv_complete_account)
    TextView tvCompleteAccount;
    @BindView(R.id.header)
    ConstraintLayout header;
    @BindView(R.id.tv_theme)
    TextView tvTheme;

    /**
     * Local copy of the app's night-theme flag, read in initView; each tap flips it and writes it
     * back to MApplication.
     */
    private boolean nightMode;
    /**
     * Holds the latest invite dialog. Each showInviteCodeDialog call replaces it, and only this
     * one is dismissed by cancel or on invite success.
     */
    private AlertDialog inviteDialog;
    /**
     * Reloaded from AppPrefs on every renderUserInfo call; while it is null, the contact and state
     * tips keep their current text.
     */
    private Start startConfig;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile;
    }

    @Override
    protected IPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * createPresenter returns whatever this builds, so overriding it in a subclass swaps the
     * presenter.
     */
    protected ProfileContract.Presenter newPresenter() {
        return new ProfilePresenter();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs every time the fragment becomes visible, not only the first time, so the profile is
        // refetched on each show.
        if (isVisibleToUser) {
            ((ProfileContract.Presenter) presenter).fetchUserInfo();
        }
    }

    /**
     * The cache badge is recounted on every resume, as well as in the download callbacks.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshVideoCacheCount();
    }
    @Override
    protected void initView() {
        // Binding comes first so every @BindView field used below is already set.
        ButterKnife.bind(this, rootView);
        super.initView();
        // The header colours are applied only outside night theme; in night theme the layout's own
        // colours stay.
        if (!MApplication.getInstance().isNightTheme()){
            applyThemeColors();
        }
        // The video-cache row is shown only when the classification list contains "VIDEO".
        mLayoutVideoCache.setVisibility(ClassificationManager.contains("VIDEO")?View.VISIBLE:View.GONE);
        nightMode = MApplication.getInstance().isNightTheme();
        // The right-hand drawable shows the switch state; the same call in onClick keeps it in
        // step after each toggle.
        tvNightTheme.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wode_yejianmoshi, 0, (nightMode ? R.drawable.ic_switch_on : R.drawable.ic_switch_off), 0);

        // Two renders run in a row, both of the user that AppPrefs holds. A null shows the
        // empty-user toast.
        loadUserInfo();
        renderUserInfo(AppPrefs.getUserInfo());
    }

    private void applyThemeColors() {
        int color = MApplication.getThemeColor(context);
        boolean light = ThemeUtils.isColorLight(color);
        header.setBackgroundColor(color);
        Resources resources = getResources();
        // Text colour is chosen for contrast with the header. A light theme colour gets dark text
        // and a dark one gets light text, for the four texts drawn over the header.
        if (light) {
            tvToLogin.setTextColor(resources.getColor(R.color.textColor_dark));
            tvCompleteAccount.setTextColor(resources.getColor(R.color.textColor_dark));
            tvStateDescription.setTextColor(resources.getColor(R.color.textColor_dark));
            tvEmailTip.setTextColor(resources.getColor(R.color.textColor_dark));
        } else {
            tvToLogin.setTextColor(resources.getColor(R.color.textColor_light));
            tvCompleteAccount.setTextColor(resources.getColor(R.color.textColor_light));
            tvStateDescription.setTextColor(resources.getColor(R.color.textColor_light));
            tvEmailTip.setTextColor(resources.getColor(R.color.textColor_light));
        }
    }

    /**
     * The nickname falls back in order: the nickname, then the username if it has 7 characters or
     * fewer, else the fixed prefix plus the username's last 7 characters. It is the prefix alone
     * when both are empty. For example, username "abcdefghij" (10 characters) gives substring(3),
     * so the prefix plus "defghij".
     */
    private void showUserInfo(UserInfo userInfo) {
        String nickname = userInfo.getNickname();
        String username = userInfo.getUsername();
        if (TextUtils.isEmpty(nickname)) {
            if (TextUtils.isEmpty(username)) {
                nickname = "游客";
            } else {
                if (username.length() <= 7) {
                    nickname = username;
                } else {
                    nickname = "游客" + username.substring(username.length() - 7);
                }
            }
        }
        tvToLogin.setText(nickname);

        String avatar = userInfo.getAvatar();
        // An empty avatar URL shows the bundled default image instead of leaving the previous one
        // in place.
        if (TextUtils.isEmpty(avatar)) {
            ivCover.setImageResource(R.drawable.img_touxiang134);
        } else {
            ImageUtils.loadImage(ivCover, avatar);
        }
    }

    @Override
    public void loadUserInfo() {
        renderUserInfo(AppPrefs.getUserInfo());
    }

    @Override
    public void renderUserInfo(UserInfo userInfo) {
        startConfig = AppPrefs.getStartInfo();
        if (this.startConfig != null){
            String mineContactTip = this.startConfig.getMineContactTip();
            tvEmailTip.setText(TextUtils.isEmpty(mineContactTip) ? "永不失联！！！绑定联系方式，找到回家的路。" : mineContactTip);
            String mineBecomeVipTip = this.startConfig.getMineBecomeVipTip();
            // Visitor accounts always get the fixed password prompt. Other users, and a null user,
            // get the configured welcome tip or the built-in default.
            if (userInfo != null && userInfo.isVisitor()){
                tvStateDescription.setText("防止账号丢失问题，请及时补充密码");
            }else {
                String mineWelcomeTip = this.startConfig.getMineWelcomeTip();
                tvStateDescription.setText(TextUtils.isEmpty(mineWelcomeTip) ? "争取成为最好用的APP，请支持我们!" : mineWelcomeTip);
            }
        }

        // A null user leaves the nickname and avatar as they were and only shows a toast.
        if (userInfo != null) {
            showUserInfo(userInfo);
        } else {
            showToast("用户信息为空");
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        tvToLogin.setOnClickListener(this);
        tvToHistory.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvNightTheme.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        ivCover.setOnClickListener(this);
        mTvMessage.setOnClickListener(this);
        mTvNotice.setOnClickListener(this);
        tvAccount.setOnClickListener(this);
        tvExchangeCode.setOnClickListener(this);
        tvEmailTip.setOnClickListener(this);
        tvStateDescription.setOnClickListener(this);
        mTvVideoCache.setOnClickListener(this);
        tvCompleteAccount.setOnClickListener(this);
        tvTheme.setOnClickListener(this);
        // These views have no bound field, so they are looked up here. Each id must exist in the
        // layout, because the result is used without a null check.
        for (int id : new int[]{R.id.tv_collect, R.id.tv_customer, R.id.tv_customer_copy, R.id.right_space,
                R.id.tv_to_recharge_coin, R.id.rl_invite_code, R.id.rl_invite_count_container,
                R.id.left_space, R.id.vip_bg, R.id.rl_dl_container}) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        // Paired with the removeListener call in onDestroy.
        VideoDownloadManager.getInstance().getDownloadManager().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops onDownloadChanged and onDownloadRemoved from reaching this fragment
        // after it is destroyed.
        VideoDownloadManager.getInstance().getDownloadManager().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every branch below starts an activity from the fragment, so taps are ignored once it is
        // detached.
        if (getActivity() == null)
            return;
        switch (v.getId()) {
            case R.id.tv_to_login:
            case R.id.tv_complete_account:
            case R.id.tv_state_description:
            case R.id.iv_cover:
                // The four header views share one target: profile editing for a logged-in user,
                // registration otherwise.
                if (AppPrefs.isLoggedIn()) {
                    XEditProfileActivity.start(getActivity());
                } else {
                    XRegisterActivity.start(getActivity());
                }
                break;
            case R.id.tv_exchange_code:
                XExchangeCodeActivity.start(getActivity());
                break;
            case R.id.tv_history:
                ViewHistoryActivity.ViewHistoryLauncher.start(getActivity());
                break;
            case R.id.tv_video_cache:
                VideoCacheManagerActivity.Companion.start(getContext());
                break;
            case R.id.tv_collect:
                XBookShelfActivity.start(getContext());
                break;
            case R.id.tv_customer:
            case R.id.tv_customer_copy: {
                // Assumes AppPrefs holds a user. VIP users open customer service through
                // onSecondaryClick; others are sent to the VIP page.
                boolean vip = AppPrefs.getUserInfo().isVip();
                if (vip) {
                    onSecondaryClick();
                } else {
                    XVipActivity.start(getContext());
                }
                break;
            }
            case R.id.tv_feedback:
                onSecondaryClick();
                break;
            case R.id.tv_night_theme:
                // Flips the local flag, redraws the switch icon, then stores the new value
                // app-wide through MApplication.
                nightMode = !nightMode;
                tvNightTheme.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wode_yejianmoshi, 0, (nightMode ? R.drawable.ic_switch_on : R.drawable.ic_switch_off), 0);
                MApplication.getInstance().setNightTheme(nightMode);
                break;
            case R.id.tv_setting:
                XSettingsActivity.start(getActivity());
                break;
            case R.id.tv_account:
            case R.id.right_space:
            case R.id.tv_to_recharge_coin:
                XBalanceActivity.start(getActivity());
                break;
            case R.id.rl_invite_code:
                showInviteCodeDialog();
                break;
            case R.id.rl_invite_count_container:
                // 跳转邀请页面
                XInviteActivity.start(getContext());
                break;
            case R.id.left_space:
            case R.id.vip_bg:
                XVipActivity.start(getContext());
                break;
            case R.id.tv_email_tip:
                // 联系Email
                if (AppPrefs.isLoggedIn()) {
                    XEditContactActivity.start(getActivity());
                } else {
                    XRegisterActivity.start(getActivity());
                }
                break;
            case R.id.tv_message:
                XConversionActivity.start(getContext());
                break;
            case R.id.tv_notice:
                XNoticeActivity.start(getContext());
                break;
            case R.id.rl_dl_container:
                XDlApkActivity.start(getContext());
                break;
            case R.id.tv_theme:
                XThemeActivity.start(getContext());
                break;
        }
    }


    private void showInviteCodeDialog() {
        // Inflated with no parent, because the AlertDialog takes the view through setView.
        View view = getLayoutInflater().inflate(R.layout.dialog_edit, null, false);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        EditText etInput = view.findViewById(R.id.et_input);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        inviteDialog = new AlertDialog.Builder(getActivity()).setView(view).show();
        tvTitle.setText("填写邀请码");
        etInput.setHint("请输入您的邀请码");
        tvCancel.setOnClickListener(v -> dismissDialog(v));
        // The keyboard request waits 500 ms so it runs after the dialog is on screen.
        etInput.postDelayed(() -> showSoftInput(etInput), 500);
        // Confirm only submits the code. The dialog stays open until onInviteSuccess dismisses it,
        // so a rejected code can be edited and sent again.
        tvConfirm.setOnClickListener(v -> submitInviteCode(etInput, v));
    }

    private void dismissDialog(View v) {
        // Dismisses the dialog held in inviteDialog, which is the most recently shown one; the
        // clicked view is not used.
        inviteDialog.dismiss();
    }

    private static void showSoftInput(EditText etInput) {
        KeyboardUtils.showKeyboard(etInput);
    }

    private void submitInviteCode(EditText etInput, View v) {
        String inviteCode = etInput.getText().toString();
        // Whitespace-only input such as "   " trims to empty and is rejected with a toast.
        // Accepted codes are sent untrimmed, so " ab12 " goes out with its spaces.
        if (TextUtils.isEmpty(inviteCode) || TextUtils.isEmpty(inviteCode.trim())) {
            ToastUtils.showToast("邀请码不能为空哦~");
            return;
        }
        ((ProfileContract.Presenter) presenter).sendInviteCode(inviteCode);
    }

    @Override
    public void onSecondaryClick() {
        // Only a BaseActivity host can open customer service; with any other host, this does
        // nothing.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).openCustomerService();
        }
    }

    @Override
    public void onInviteFailed() {

    }

    public void setUnreadMessageCount(int count) {
        // The isAdded and null checks let callers pass a count at any time, even after unbind has
        // cleared the view. count > 0 is passed as the point's flag, so 0 gives false with the
        // text "0", and 3 gives true with "3".
        if (isAdded()){
            if (mSmiNewMessage != null) {
                mSmiNewMessage.setReadPoint(new SimpleMenuItem.ReadPoint(count > 0, String.valueOf(count)));
            }
        }
    }

    @Override
    public void showNickname(String newNickname) {
        tvToLogin.setText(newNickname);
    }

    @Override
    public void updateEmailTip(String newEmail) {
        // Only visibility changes here: an empty value keeps the tip visible and any other value
        // hides it. The tip text is not touched.
        if (TextUtils.isEmpty(newEmail)) {
            tvEmailTip.setVisibility(View.VISIBLE);
        } else {
            tvEmailTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAvatar(String newAvatar) {
        // Clearing first cancels any pending Glide load on ivCover, so an older request cannot
        // finish later and replace the new avatar.
        Glide.with(ivCover).clear(ivCover);
        ImageUtils.loadImage(ivCover, newAvatar);
    }

    @Override
    public void onInviteSuccess() {
        ((ProfileContract.Presenter) presenter).fetchUserInfo();
        if (inviteDialog != null) {
            inviteDialog.dismiss();
        }
        XInviteActivity.start(getContext());
    }

    @Override
    public void onDownloadChanged(DownloadManager manager, Download download, Exception finalException) {
        // Every download change triggers a full recount rather than adjusting the badge step by
        // step.
        refreshVideoCacheCount();
    }
    public void refreshVideoCacheCount() {
        // The badge shows the size of the manager's current download list; two entries show "2",
        // while null or an empty list turns the point off with null text. mSmiVideoCache must be
        // bound when this runs.
        List<Download> dls = VideoDownloadManager.getInstance().getDownloadManager().getCurrentDownloads();
        if (dls != null && dls.size() > 0) {
            this.mSmiVideoCache.setReadPoint(new SimpleMenuItem.ReadPoint(true, String.valueOf(dls.size())));
        } else {
            this.mSmiVideoCache.setReadPoint(new SimpleMenuItem.ReadPoint(false, null));
        }
    }
    @Override
    public void onDownloadRemoved(DownloadManager manager, Download download) {
        refreshVideoCacheCount();
    }
}
