/*
 * Walks the user through two drawings of a new gesture pattern. initData hooks the pattern view's
 * completion callback to onPatternDrawn, which acts on firstPattern: when it is null the drawing
 * becomes the first one, otherwise the drawing is compared with it. A match stores the hash
 * through PrefsUtils and closes the screen. A short first drawing or a mismatch turns the pattern
 * red and clears it after CLEAR_DELAY. resetLockPattern sets firstPattern back to null, which
 * returns to the first stage.
 */
package com.quaranix.valvivel.common.securityGesture;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.help.AppContext;
import com.telrazo.bookshelf.utils.PrefsUtils;
import com.telrazo.mvp.base.BasePresenter;
import com.quaranix.valvivel.base.BaseActivity;
import com.quaranix.valvivel.utils.ToastUtils;
import com.quaranix.valvivel.widget.lockpattern.util.LockPatternUtil;
import com.quaranix.valvivel.widget.lockpattern.widget.LockPatternIndicator;
import com.quaranix.valvivel.widget.lockpattern.widget.LockPatternView;

import java.util.List;

/**
 * Sets the gesture password: the pattern is drawn twice (at least four dots) and, when both
 * drawings match, its hash is stored under "GesturePassword" and the screen closes with RESULT_OK.
 * "重新设置" starts over.
 */
public class CreateGestureActivity extends BaseActivity {

    /** The store key that the start-up check and the settings switch read. */
    public static final String GESTURE_PASSWORD = "GesturePassword";
    /**
     * Only the first drawing is checked against this: 3 dots are refused, 4 are kept.
     */
    static final int MIN_POINTS = 4;
    /**
     * Passed to the fragment's startActivityForResult, so its onActivityResult sees request code
     * 11.
     */
    private static final int REQUEST_CODE = 11;
    /**
     * Milliseconds that an error pattern stays on screen before it is cleared.
     */
    private static final long CLEAR_DELAY = 600L;

    @BindView(R.id.lockPatterIndicator)
    LockPatternIndicator lockPatternIndicator;
    @BindView(R.id.lockPatternView)
    LockPatternView lockPatternView;
    @BindView(R.id.resetBtn)
    TextView resetBtn;
    @BindView(R.id.messageTv)
    TextView messageTv;

    /** The first drawing, kept until the second one is compared with it. */
    private List<LockPatternView.Cell> firstPattern;

    /**
     * From the settings screen: the fragment's onActivityResult runs when this screen closes.
     */
    public static void start(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), CreateGestureActivity.class), REQUEST_CODE);
    }

    public static void start(Activity activity) {
        // Started without a request code, so the caller receives no result.
        activity.startActivity(new Intent(activity, CreateGestureActivity.class));
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_gesture;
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
                onPatternDrawn(pattern);
            }
        });
        showMessage(R.string.gesture_create_draw, false);
    }

    private void onPatternDrawn(List<LockPatternView.Cell> pattern) {
        if (firstPattern == null) {
            // A short first drawing leaves firstPattern null, so the next drawing is again a first
            // one.
            if (pattern.size() < MIN_POINTS) {
                showMessage(R.string.gesture_create_too_short, true);
                lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
                lockPatternView.postClearPatternRunnable(CLEAR_DELAY);
                return;
            }
            firstPattern = pattern;
            lockPatternIndicator.setIndicator(pattern);
            showMessage(R.string.gesture_create_again, false);
            lockPatternView.clearPattern();
        } else if (pattern.equals(firstPattern)) {
            saveGesturePassword(pattern);
            showMessage(R.string.gesture_create_success, false);
            ToastUtils.showToast(getString(R.string.gesture_create_success));
            // When the screen was opened through start(Fragment), the fragment's onActivityResult
            // gets RESULT_OK with request code 11.
            setResult(RESULT_OK);
            finish();
        } else {
            // firstPattern is kept, so each further drawing is compared with the same first one
            // until reset.
            showMessage(R.string.gesture_create_mismatch, true);
            lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
            lockPatternView.postClearPatternRunnable(CLEAR_DELAY);
        }
    }

    private void saveGesturePassword(List<LockPatternView.Cell> pattern) {
        // Only the hash is written; GestureLoginActivity reads it back under the same key and
        // compares through LockPatternUtil.checkPattern.
        PrefsUtils.get(AppContext.context).putString(GESTURE_PASSWORD, LockPatternUtil.patternToHash(pattern));
    }

    private void showMessage(int textRes, boolean error) {
        messageTv.setText(textRes);
        messageTv.setTextColor(ContextCompat.getColor(this,
                error ? R.color.lock_pattern_error : R.color.lock_pattern_message));
    }

    /**
     * Drops the first drawing so that the pattern is drawn twice again.
     */
    @OnClick(R.id.resetBtn)
    void resetLockPattern() {
        firstPattern = null;
        lockPatternIndicator.setDefaultIndicator();
        lockPatternView.clearPattern();
        showMessage(R.string.gesture_create_draw, false);
    }
}
