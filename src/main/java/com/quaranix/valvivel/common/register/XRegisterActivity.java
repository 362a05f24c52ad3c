/*
 * Registration screen that hands credentials to a LoginContract.Presenter, which is a
 * RegisterPresenter unless a subclass supplies another. In the manual path, the typed fields are
 * checked locally before register is called with oneClick false. In the one-click path, a username
 * is derived from the stored profile and a random password is generated. register is then called
 * with oneClick true from the permission requester's callback. The presenter answers through
 * onRegisterSuccess, or through showOneClickResult, which saves the credentials as an image. Those
 * callbacks and back navigation all open the home screen.
 */
package com.quaranix.valvivel.common.register;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.mvp.base.IPresenter;
import com.telrazo.bookshelf.utils.KeyboardUtils;

import com.quaranix.valvivel.contract.LoginContract;
import com.quaranix.valvivel.base.BaseActivity;
import com.quaranix.valvivel.common.signIn.XSignInActivity;
import com.quaranix.valvivel.data.bean.UserInfo;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.utils.ImageUtils;
import com.quaranix.valvivel.utils.PermissionRequester;
import com.quaranix.valvivel.utils.ToastUtils;

import java.io.IOException;
import java.security.SecureRandom;

public class XRegisterActivity extends BaseActivity implements LoginContract.View {

    @BindView(R.id.tv_nickname)
    EditText etUserName;
    @BindView(R.id.tv_password)
    EditText etPassword;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.tv_sign_in)
    TextView tvSignIn;
    @BindView(R.id.tv_confirm_password)
    EditText etConfirmPassword;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.tv_clear_username)
    ImageView tvClearUsername;
    @BindView(R.id.iv_password_state)
    ImageView ivPasswordState;
    @BindView(R.id.iv_confirm_password_state)
    ImageView ivConfirmPasswordState;
    @BindView(R.id.tv_one_click_register)
    TextView tvOneClickRegister;

    /**
     * One generator is reused for every generated password.
     */
    private static final SecureRandom PASSWORD_RANDOM = new SecureRandom();

    /**
     * Time of the last accepted register tap, used to drop repeat taps that come within 3 seconds.
     */
    private long lastClickTime;
    /**
     * Each toggle flips this flag and applies the matching icon and transformation, so the first
     * tap shows the password as plain text.
     */
    private boolean passwordVisible;
    private boolean confirmPasswordVisible;

    @Override
    protected IPresenter createPresenter() {
        return createLoginPresenter();
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, XRegisterActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Protected so a subclass can supply another presenter; createPresenter returns whatever this
     * method gives.
     */
    protected LoginContract.Presenter createLoginPresenter() {
        return new RegisterPresenter();
    }

    @Override
    protected void bindViews() { }

    @Override
    protected void initData() {
        super.initData();
        // The views are bound here, since bindViews is left empty.
        ButterKnife.bind(this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        tvRegister.setOnClickListener(this::onRegisterClick);
        tvSignIn.setOnClickListener(this::onSignInClick);
        tvTitle.setOnClickListener(this::onTitleClick);
        tvClearUsername.setOnClickListener(this::onClearUsernameClick);
        ivPasswordState.setOnClickListener(this::onPasswordToggleClick);
        ivConfirmPasswordState.setOnClickListener(this::onConfirmPasswordToggleClick);
        tvOneClickRegister.setOnClickListener(this::onOneClickRegisterClick);
    }

    private void onRegisterClick(View view) {
        long currentTime = System.currentTimeMillis();
        // A tap 2500 ms after the last accepted one is dropped. The timestamp changes only when a
        // tap is accepted, so repeated fast taps cannot extend the wait.
        if (currentTime - lastClickTime < 3000)
            return;

        lastClickTime = System.currentTimeMillis();
        KeyboardUtils.hideKeyboard(getCurrentFocus());
        String username = etUserName.getText().toString();
        String pwd = etPassword.getText().toString();
        if (TextUtils.isEmpty(username)) {
            showMessage("用户名不能为空");
        } else if (!etUserName.getText().toString().matches("[A-Za-z0-9]{6,25}")) {
            showMessage("用户名格式不合法");
        } else if (TextUtils.isEmpty(pwd)) {
            showMessage("密码不能为空");
        } else if (!etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
            showMessage("两次输入密码不同");
        } else {
            ((LoginContract.Presenter) presenter).register(username, pwd, false);
        }
    }

    private void onSignInClick(View view) {
        XSignInActivity.start(XRegisterActivity.this);
    }

    private void onTitleClick(View view) {
        onBackPressed();
    }

    private void onClearUsernameClick(View view) {
        etUserName.setText("");
    }

    private void onPasswordToggleClick(View view) {
        passwordVisible = !passwordVisible;
        if (passwordVisible) {
            ivPasswordState.setImageResource(R.drawable.ic_eye_open);
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            ivPasswordState.setImageResource(R.drawable.ic_eye_close);
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Moves the cursor back to the end of the text after the transformation changes.
        etPassword.setSelection(etPassword.getText().length());
    }

    private void onConfirmPasswordToggleClick(View view) {
        confirmPasswordVisible = !confirmPasswordVisible;
        if (confirmPasswordVisible) {
            ivConfirmPasswordState.setImageResource(R.drawable.ic_eye_open);
            etConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            ivConfirmPasswordState.setImageResource(R.drawable.ic_eye_close);
            etConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Same cursor handling as the password field.
        etConfirmPassword.setSelection(etConfirmPassword.getText().length());
    }

    // One-click register: the username is derived from the stored user's name, the password is generated at random.
    private void onOneClickRegisterClick(View view) {
        UserInfo user = AppPrefs.getUserInfo();
        if (user == null) {
            ToastUtils.showToast("用户信息为空");
            return;
        }

        String rawUsername = user.getUsername();
        if (TextUtils.isEmpty(rawUsername)) {
            ToastUtils.showToast("生成用户名失败");
            return;
        }

        String username;
        // A stored name of 12 characters keeps its last 7, while one of 7 or fewer characters is
        // used whole.
        if (rawUsername.length() <= 7) {
            username = rawUsername;
        } else {
            username = rawUsername.substring(rawUsername.length() - 7);
        }

        // Each of the 7 characters is one of 16 hex digits, giving 16^7 = 268,435,456 possible
        // passwords. None of the manual-path checks are applied to them.
        String password = randomPassword(7);
        // Registration starts from the requester's callback, after storage write permission has
        // been asked for and before the credentials image is saved.
        PermissionRequester.create(this).requestPermissions(() -> registerWithCredentials(username, password),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    private static String randomPassword(int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // forDigit with radix 16 maps 0–9 to digits and 10–15 to the letters 'a'–'f'.
            chars[i] = Character.forDigit(PASSWORD_RANDOM.nextInt(16), 16);
        }
        return new String(chars);
    }

    private void registerWithCredentials(final String username, final String password) {
        ((LoginContract.Presenter) presenter).register(username, password, true);
    }

    // Renders the generated credentials into a layout and saves it as an image.
    @Override
    public void showOneClickResult(String username, String password) {
        // Inflated without a parent, so this view is never added to the screen; it is only passed
        // to saveViewAsImage.
        LinearLayout container = (LinearLayout) getLayoutInflater().inflate(R.layout.one_click_register, null);
        TextView etUsername = container.findViewById(R.id.tv_username);
        TextView etPassword = container.findViewById(R.id.tv_password);
        TextView etTitle = container.findViewById(R.id.tv_title);
        etUsername.setText("账号: " + username);
        etPassword.setText("密码: " + password);
        etTitle.setText(getString(R.string.one_click_title, getString(R.string.app_name)));
        try {
            // The file name is the current time in milliseconds plus ".jpg", so each save gets a
            // new name. The screen is left only if the save succeeds.
            ImageUtils.saveViewAsImage(this, container,System.currentTimeMillis() + ".jpg", true);
            onBackPressed();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showToast("保存图片失败");
        }
    }

    @Override
    protected void onDestroyView() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_x_register;
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen in place of the default back behavior.
        XHomeActivity.start(this);
    }

    @Override
    public void onRegisterSuccess() {
        // A successful manual registration leads to the same home screen as back navigation.
        onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
