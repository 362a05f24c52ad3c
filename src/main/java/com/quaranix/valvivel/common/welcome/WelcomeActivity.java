/*
 * Splash screen that shows startup progress and then routes the user onward, driven by
 * WelcomePresenter through the WelcomeContract.View callbacks. The presenter calls showProgress to
 * update the bar and message, and showInitErrorDialog to offer a retry that re-runs loadStart. It
 * calls closeView once its timer passes 120 ticks, and jumpToNext when the startup work is done.
 * jumpToNext reads the stored gesture password through an Observable. It then opens the gesture
 * login screen if one is set and the home screen otherwise, and finishes this screen either way.
 */
package com.quaranix.valvivel.common.welcome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.DbHelper;
import com.telrazo.bookshelf.help.AppContext;
import com.telrazo.bookshelf.utils.PrefsUtils;
import com.telrazo.bookshelf.utils.RxSchedulers;
import com.quaranix.valvivel.base.BaseActivity;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.common.securityGesture.GestureLoginActivity;
import com.quaranix.valvivel.contract.WelcomeContract;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.utils.ResourceUtils;
import com.quaranix.valvivel.utils.UpdateTaskManager;
import com.valvivel.encryptnet.net.data.NetConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import timber.log.Timber;

public class WelcomeActivity extends BaseActivity implements WelcomeContract.View {
    @BindView(R.id.progress_horizontal)
    ProgressBar mProgressBar;
    @BindView(R.id.cover)
    ImageView mCustomCover;
    @BindView(R.id.states_root)
    View mBottomBg;

    public static void start(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        // CLEAR_TOP removes any activities above an existing instance, and SINGLE_TOP reuses that
        // instance instead of creating a second splash screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected WelcomeContract.Presenter createPresenter() {
        return new WelcomePresenter();
    }

    @Override
    protected void initView() {
        // 以 FLAG_ACTIVITY_BROUGHT_TO_FRONT 启动时直接关闭
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returning here skips both the database warm-up and the view binding below.
            finish();
            return;
        }

        // Opens the DAO session on a background thread and discards the result, so the session is
        // created off the main thread.
        AsyncTask.execute(DbHelper::getDaoSession);
        // Fills the three @BindView fields through WelcomeActivity_ViewBinding; until this runs
        // they are null, which is why showProgress checks mProgressBar.
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setupStatusBar() {
        super.setupStatusBar();
        // Dark status bar text is used only in the day theme, so it stays readable against the
        // background colour.
        immersionBar.statusBarColor(R.color.background).statusBarDarkFont(!isNightTheme()).init();
    }

    @Override
    public void jumpToNext() {
        // checkGesturePassword emits exactly one Boolean and then completes, so navigate runs at
        // most once per jumpToNext call.
        Observable.create(emitter -> checkGesturePassword(emitter))
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        navigate((Boolean) o);
                    }

                    public void navigate(Boolean o) {
                        if (o) {
                            GestureLoginActivity.start(WelcomeActivity.this);
                        } else {
                            XHomeActivity.start(WelcomeActivity.this);
                        }
                        // Finishing removes the splash from the back stack, so Back from the next
                        // screen does not return here.
                        finish();
                    }
                });
    }

    private static void checkGesturePassword(ObservableEmitter emitter) throws Exception {
        final String gesturePassword = PrefsUtils.get(AppContext.context).getString("GesturePassword");
        // Emits true only for a non-empty stored password; TextUtils.isEmpty treats both null and
        // "" as no password.
        emitter.onNext(!TextUtils.isEmpty(gesturePassword));
        emitter.onComplete();
    }

    @Override
    public void closeView() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the update task registered under NOT_START when this screen is destroyed.
        UpdateTaskManager.getInstance().removeTask(NetConfig.ERROR_CODE.NOT_START);
    }

    @Override
    public SharedPreferences getPrefs() {
        // These are the activity's inherited prefs; the presenter wraps them in VersionPrefs to
        // read first-run and version state.
        return prefs;
    }

    @Override
    public void showProgress(int progress, String message) {
        // The message is shown before the null check, so the text still updates when the bar is
        // not bound.
        showEmpty(message);

        ProgressBar progressBar = mProgressBar;
        if (progressBar == null) {
            return;
        }

        // A value of 1 means the progress is unknown: the presenter sends 1 with "establishing
        // communication" while DNS is not ready. Other values, such as 10, 12, 88 and 100, set a
        // fixed position.
        if (progress == 1) {
            progressBar.setIndeterminate(true);
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
        }
    }

    @Override
    protected void loadCover() {
        super.loadCover();
        try {
            Drawable cover = ResourceUtils.getDrawable(AppContext.context, "cover");
            if (cover != null) {
                mCustomCover.setImageDrawable(cover);
            }
            // In the ARGB string, alpha b1 (177 of 255) gives a semi-opaque black that dims the
            // bottom area over the cover.
            mBottomBg.setBackgroundColor(Color.parseColor("#b1000000"));
        } catch (Exception e) {
            e.printStackTrace();
            Timber.d("使用默认封面");
        }
    }

    @Override
    public void showInitErrorDialog() {
        // The dialog cannot be cancelled, so the only way on is the retry button. Retry calls
        // loadStart, which clears earlier subscriptions and restarts the timer.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("初始应用时失败，是否重试？")
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((WelcomeContract.Presenter) presenter).loadStart();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    protected boolean isSwipeEnabled() {
        // Swipe-back is turned off so the splash cannot be dismissed by a gesture.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }


}
