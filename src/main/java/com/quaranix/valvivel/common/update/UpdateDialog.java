/*
 * Modal prompt that offers an app update, built from an UpdateBean, and reports the user's choice
 * through UpdateListener. initViews binds the views, hides the close icon for forced updates and
 * shows the version memo. onClick dismisses the dialog first and then calls either onConfirm or
 * onDismiss.
 */
package com.quaranix.valvivel.common.update;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.base.BaseDialog;
import com.quaranix.valvivel.data.bean.UpdateBean;

public class UpdateDialog extends BaseDialog {

    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.tv_tips)
    TextView mTvTps;

    private final UpdateBean updateBean;
    private final UpdateListener listener;

    public UpdateDialog(Context context, UpdateBean updateBean, UpdateListener listener) {
        super(context);
        this.updateBean = updateBean;
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_update;
    }

    @Override
    protected void initViews() {
        ButterKnife.bind(this);

        // A forced update leaves only the submit button as a way out; otherwise the layout's tip
        // text is replaced.
        if (updateBean.isForced()) {
            mIvClose.setVisibility(View.GONE);
        } else {
            mTvTps.setText("无需下载文件，10秒内更新完成。");
        }

        // getVersion() must return non-null here, or this line throws.
        mTvContent.setText(updateBean.getVersion().getMemo());
    }

    /**
     * listener is called without a null check, so the listener given to the constructor must not
     * be null.
     */
    @OnClick({R.id.iv_close, R.id.bt_submit})
    public void onClick(View views) {
        switch (views.getId()) {
            case R.id.iv_close:
                dismiss();
                listener.onDismiss();
                break;
            case R.id.bt_submit:
                dismiss();
                listener.onConfirm();
                break;
        }
    }

    /**
     * Reported to BaseDialog as not cancelable, leaving the two buttons handled in onClick as the
     * exits.
     */
    @Override
    protected boolean isCancelable() {
        return false;
    }

    public interface UpdateListener {
        void onConfirm();
        void onDismiss();
    }
}
