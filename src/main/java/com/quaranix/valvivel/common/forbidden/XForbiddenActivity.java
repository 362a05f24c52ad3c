/*
 * Screen telling the user access is blocked, showing the "reason" extra when it is non-empty and
 * the layout's own status text otherwise. Both the back key and the submit button open
 * XHomeActivity through startAndFinish and then close this screen. On destroy it removes the
 * NOT_PERMISSION task from UpdateTaskManager.
 */
package com.quaranix.valvivel.common.forbidden;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.mvp.base.BasePresenter;
import com.quaranix.valvivel.base.BaseActivity;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.utils.UpdateTaskManager;
import com.valvivel.encryptnet.net.data.NetConfig;

import timber.log.Timber;

public class XForbiddenActivity extends BaseActivity {
    @BindView(R.id.bt_submit)
    TextView mBtSubmit;
    @BindView(R.id.tv_status)
    TextView mTvStatus;

    public static void start(Context context, String reason) {
        Intent intent = new Intent(context, XForbiddenActivity.class);
        intent.putExtra("reason", reason);
        context.startActivity(intent);

        Timber.tag("XForbiddenActivity").d("start: ");
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; the screen works only from intent data and clicks.
        return null;
    }

    @Override
    protected void bindViews() {
        ButterKnife.bind(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forbidden;
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            String reason = getIntent().getStringExtra("reason");
            // A null or empty reason leaves mTvStatus with its layout text.
            if (!TextUtils.isEmpty(reason)) mTvStatus.setText(reason);
        }
    }



    @Override
    public void onBackPressed() {
        returnHome();
    }

    @OnClick(R.id.bt_submit)
    public void onClick() {
        returnHome();
    }

    private void returnHome() {
        XHomeActivity.startAndFinish((Context) this);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including the finish in returnHome, removing the task keyed by
        // NOT_PERMISSION.
        UpdateTaskManager.getInstance().removeTask(NetConfig.ERROR_CODE.NOT_PERMISSION);
    }
}
