/*
 * Checks each completed drawing against the stored gesture hash. initData hooks the pattern view's
 * completion callback to checkPattern, which reads the hash saved by CreateGestureActivity and
 * compares through LockPatternUtil.checkPattern. A match opens home and finishes. A mismatch shows
 * the error text, turns the pattern red and clears it after CLEAR_DELAY, with no limit on tries.
 * The forget button removes the stored hash, signs out and moves to sign-in.
 */
package com.quaranix.valvivel.common.securityGesture;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.help.AppContext;
import com.telrazo.bookshelf.utils.PrefsUtils;
import com.telrazo.mvp.base.BasePresenter;
import com.quaranix.valvivel.base.BaseActivity;
import com.quaranix.valvivel.common.signIn.XSignInActivity;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.widget.lockpattern.util.LockPatternUtil;
import com.quaranix.valvivel.widget.lockpattern.widget.LockPatternView;

import java.util.List;

/**
 * The lock screen shown at start-up when a gesture password is stored: the drawn pattern must
 * match it before home opens. A wrong pattern is refused and can be drawn again.
 */
public class GestureLoginActivity extends BaseActivity {

    private static final long CLEAR_DELAY = 600L;

    @BindView(R.id.lockPatternView)
    LockPatternView lockPatternView;
    @BindView(R.id.messageTv)
    TextView messageTv;
    @BindView(R.id.forgetGestureBtn)
    TextView forgetGestureBtn;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, GestureLoginActivity.class));
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gesture_login;
    }

    @Override
    protected void bindViews() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternComplete(List<LockPatternView.Cell> pattern) {
                checkPattern(pattern);
            }
        });
        showMessage(R.string.gesture_login_draw, false);
    }

    private void checkPattern(List<LockPatternView.Cell> pattern) {
        // Read again on every drawing, so a hash changed elsewhere takes effect on the next try.
        String stored = PrefsUtils.get(AppContext.context).getString(CreateGestureActivity.GESTURE_PASSWORD);
        if (LockPatternUtil.checkPattern(pattern, stored)) {
            showMessage(R.string.gesture_login_success, false);
            XHomeActivity.start(this);
            // Finishing after starting home takes the lock screen off the back stack, so Back from
            // home does not return to it.
            finish();
        } else {
            showMessage(R.string.gesture_login_wrong, true);
            lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
            // Clears the red pattern after 600 ms so that the next try starts blank.
            lockPatternView.postClearPatternRunnable(CLEAR_DELAY);
        }
    }

    private void showMessage(int textRes, boolean error) {
        messageTv.setText(textRes);
        messageTv.setTextColor(ContextCompat.getColor(this,
                error ? R.color.lock_pattern_error : R.color.lock_pattern_message));
    }

    /**
     * A forgotten pattern costs the sign-in: the pattern is removed and the account signed out, so
     * only its password opens the account again.
     */
    @OnClick(R.id.forgetGestureBtn)
    void forgetGesturePasswrod() {
        // With the key removed, the start-up check finds no gesture password.
        PrefsUtils.get(AppContext.context).remove(CreateGestureActivity.GESTURE_PASSWORD);
        // Logout runs only for a signed-in account; sign-in opens either way.
        if (AppPrefs.isLoggedIn()) {
            AppPrefs.logout();
        }
        XSignInActivity.start(this);
        // Finished so that Back from sign-in does not reach the lock screen.
        finish();
    }
}
