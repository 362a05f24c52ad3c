/*
 * Provides the sign-in screen. It prefills the saved username, checks the inputs, throttles taps
 * on the sign-in button and passes credentials to the SignInContract presenter. The presenter
 * reports back through onSignInSuccess. That method broadcasts a refresh event over RxBus, sets
 * RESULT_OK and then follows the back path. Back never finishes the normal way; it always opens
 * the home activity.
 */
package com.quaranix.valvivel.common.signIn;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.hwangjr.rxbus.RxBus;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.bookshelf.utils.KeyboardUtils;
import com.quaranix.valvivel.contract.SignInContract;
import com.quaranix.valvivel.base.BaseActivity;
import com.quaranix.valvivel.common.register.XRegisterActivity;
import com.quaranix.valvivel.data.bean.UserInfo;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.utils.AppPrefs;

public class XSignInActivity extends BaseActivity implements SignInContract.View {
    @BindView(R.id.tv_nickname)
    EditText etUserName;
    @BindView(R.id.tv_password)
    EditText etPassword;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.tv_sign_in)
    TextView tvSignIn;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_clear_username)
    ImageView tvClearUsername;
    @BindView(R.id.iv_password_state)
    ImageView ivPasswordState;

    private UserInfo userInfo;


    @Override
    protected BasePresenter createPresenter() {
        return createSignInPresenter();
    }

    protected SignInContract.Presenter createSignInPresenter() {
        return new XSignInPresenter();
    }


    public static void start(Activity activity) {
        // Launched for a result with request code 7, so the caller can check for RESULT_OK.
        activity.startActivityForResult(new Intent(activity, XSignInActivity.class), 7);
    }


    @Override
    protected void initEvent() {
        // userInfo must be loaded here before initToolbar reads it.
        userInfo = AppPrefs.getUserInfo();
    }


    @Override
    protected void initToolbar() {
        super.initToolbar();
        // Views are bound here so the username field below is ready to use.
        ButterKnife.bind(this);
        // The 500 ms delay lets the window settle before focusing the field and raising the
        // keyboard.
        etUserName.postDelayed(this::focusUsername, 500);
        // Visitors get empty fields; a registered user with no username gets a hint, and otherwise
        // the name is filled in with the cursor at its end.
        if (!userInfo.isVisitor()) {
            String username = userInfo.getUsername();
            if (TextUtils.isEmpty(username)) {
                etUserName.setHint("请输入用户名");
                etUserName.setSelection(0); //将光标移到最前面
            } else {
                etUserName.setText(username);
                etUserName.setSelection(username.length());//将光标移到最后面
            }
        }
    }


    private void focusUsername() {
        KeyboardUtils.showKeyboard(etUserName);
    }


    @Override
    protected void initListeners() {
        super.initListeners();
        tvSignIn.setOnClickListener(v -> onSignInClick(v));
        tvRegister.setOnClickListener(v -> onRegisterClick(v));
        tvTitle.setOnClickListener(v -> onTitleClick(v));
        tvClearUsername.setOnClickListener(v -> onClearUsernameClick(v));
        ivPasswordState.setOnClickListener(v -> onPasswordToggleClick(v));
    }

    private long lastClickTime;

    private void onSignInClick(View view) {
        // Ignores taps within 3000 ms of the last accepted one. The time is recorded before
        // validation, so an empty-field tap also uses up the window. For example, a tap at 0 ms is
        // accepted, one at 2500 ms is dropped, and one at 3100 ms proceeds.
        if (System.currentTimeMillis() - lastClickTime < 3000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        KeyboardUtils.hideKeyboard(getCurrentFocus());
        String username = etUserName.getText().toString();
        String password = etPassword.getText().toString();
        // The username is checked first, so only one toast shows; login runs only when both fields
        // are non-empty.
        if (TextUtils.isEmpty(etUserName.getText().toString())) {
            showToast("用户名不能为空");
        } else if (TextUtils.isEmpty(etPassword.getText().toString())) {
            showToast("密码不能为空");
        } else {
            ((SignInContract.Presenter) presenter).login(username, password);
        }
    }

    private void onRegisterClick(View view) {
        XRegisterActivity.start(this);
    }

    private void onTitleClick(View view) {
        onBackPressed();
    }

    private void onClearUsernameClick(View view) {
        etUserName.setText("");
    }

    private boolean passwordVisible;

    private void onPasswordToggleClick(View view) {
        passwordVisible = !passwordVisible;
        if (passwordVisible) {
            ivPasswordState.setImageResource(R.drawable.ic_eye_open);
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            ivPasswordState.setImageResource(R.drawable.ic_eye_close);
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Moves the cursor back to the end after the display mode changes.
        etPassword.setSelection(etPassword.getText().length());
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so back takes the user to the home activity instead of closing this
        // screen.
        KeyboardUtils.hideKeyboard(getCurrentFocus());
        XHomeActivity.start(this);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_x_sign_in;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onSignInSuccess() {
        RxBus.get().post("sign_in_success_refresh_view", "登录成功");
        setResult(Activity.RESULT_OK);
        // Sign-in ends through the same path as pressing back, hiding the keyboard and opening
        // home.
        onBackPressed();
    }

}
