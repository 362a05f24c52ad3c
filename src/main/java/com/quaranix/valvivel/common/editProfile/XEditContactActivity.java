/*
 * Screen for editing the contact email and phone. initData fills the tip and both rows from the
 * cached Start and UserInfo, and blocks phone editing for non-VIP users. Tapping a row opens an
 * InputDialog prefilled with the cached value. Confirmed input is checked against a pattern, and
 * only matching input goes to EditContactPresenter, which calls showEmail or showPhone back once
 * the value is saved.
 */
package com.quaranix.valvivel.common.editProfile;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.mvp.base.IPresenter;
import com.quaranix.valvivel.contract.EditContactContract;
import com.quaranix.valvivel.base.BaseActivity;
import com.quaranix.valvivel.data.bean.Start;
import com.quaranix.valvivel.data.bean.UserInfo;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.utils.ToastUtils;
import com.quaranix.valvivel.widget.dialog.InputDialog;

public class XEditContactActivity extends BaseActivity implements EditContactContract.ContactView {
    @BindView(R.id.rl_email)
    RelativeLayout rlEmail;
    @BindView(R.id.rl_phone)
    RelativeLayout rlPhone;
    @BindView(R.id.tv_email)
    TextView tvEmail;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_tip)
    TextView tvTip;

    @Override
    protected IPresenter createPresenter() {
        // Delegates to newPresenter, which is protected, so a subclass can supply a different
        // ContactPresenter.
        return newPresenter();
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, XEditContactActivity.class));
    }

    protected EditContactContract.ContactPresenter newPresenter() {
        return new EditContactPresenter();
    }

    @Override
    protected void bindViews() {
        ButterKnife.bind(this);
    }

    @Override
    protected void setupExtras() {

    }

    @Override
    protected void initData() {
        super.initData();
        // The toolbar is null-checked before its title is set.
        if (getToolbar() != null) getToolbar().setTitle("编辑联系方式");
        Start start = AppPrefs.getStartInfo();
        if (start != null) {
            String contactTip = start.getMineContactDetailTip();
            // Uses the server-provided tip and falls back to the built-in tip text when it is null
            // or empty. With no Start cached, the tip keeps its layout text.
            tvTip.setText(TextUtils.isEmpty(contactTip) ? "请正确填写联系方式！！！若应用被封，系统会通过邮件或短信的方式帮助您找到回家的路。" : contactTip);
        }
        UserInfo userInfo = AppPrefs.getUserInfo();
        if (userInfo != null) {
            String email = userInfo.getEmail();
            String phone = userInfo.getPhone();
            tvEmail.setText(TextUtils.isEmpty(email) ? "点击填写邮箱地址" : email);
            tvPhone.setText(TextUtils.isEmpty(phone) ? "点击填写手机号" : phone);
            // For non-VIP users the phone row is disabled, so its click listener does not fire.
            // The phone text set just above is replaced by the upgrade prompt.
            if (userInfo.isVip()) {
                rlPhone.setEnabled(true);
                tvPhone.setEnabled(true);
            } else {
                rlPhone.setEnabled(false);
                tvPhone.setEnabled(false);
                tvPhone.setText("升级为VIP，便可绑定手机号");
            }
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        rlEmail.setOnClickListener(view -> onEmailClick(view));
        rlPhone.setOnClickListener(view -> onPhoneClick(view));
    }

    private void onEmailClick(View view) {
        // Unlike initData, this reads UserInfo without a null check, so a cached user is required.
        UserInfo userInfo = AppPrefs.getUserInfo();
        String contactEmail = userInfo.getEmail();
        // The dialog caps input at 25 characters. Confirmed text goes to onEmailInput.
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
        ((EditContactContract.ContactPresenter) presenter).updateEmail(input);
    }

    private void onPhoneClick(View view) {
        UserInfo userInfo = AppPrefs.getUserInfo();
        String contactPhone = userInfo.getPhone();
        // maxLength 11 matches the exact length that onPhoneInput's pattern requires.
        new InputDialog.Builder()
                .context(this)
                .title("手机号")
                .content(contactPhone)
                .hint("请输入手机号")
                .maxLength(11)
                .inputType(3)
                .build()
                .show()
                .setOnConfirmListener(input -> onPhoneInput(input));
    }

    private void onPhoneInput(String input) {
        // Accepts exactly 11 digits: a leading 1, then one of 3, 4, 5, 7 or 8, then nine more.
        // "13812345678" passes, while "16012345678" fails on the second digit.
        if (!input.matches("^[1][34578][0-9]{9}$")) {
            ToastUtils.showToast("手机号不合法");
            return;
        }
        ((EditContactContract.ContactPresenter) presenter).updatePhone(input);
    }

    @Override
    public void showEmail(String email) {
        // Called by the presenter after the email is saved locally, replacing the placeholder text
        // if it was showing.
        tvEmail.setText(email);
    }

    @Override
    public void showPhone(String phone) {
        // Called by the presenter after the local save, with the phone the user entered.
        tvPhone.setText(phone);
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_contact;
    }
}
