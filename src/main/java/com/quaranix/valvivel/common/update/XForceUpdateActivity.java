/*
 * Full-screen update screen that downloads a new APK, shows progress and hands the file to the
 * home screen for install. start passes the UpdateBean as the "update" extra and setupExtras reads
 * it back. initViews then registers this activity as a Fetch listener, stores the bean in
 * UpdateTaskManager and starts ApkDownloadService. Progress arrives through onProgress, failures
 * through onError or the bus event, and success through the bus event, which opens the APK and
 * finishes. A failure arms retryEnabled, which a tap on states_root consumes to restart the
 * download, and onDestroy removes the Fetch listener.
 */
package com.quaranix.valvivel.common.update;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.feijinetwork.xiaoshuo.R;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.bookshelf.bean.ApkDownloadEvent;
import com.telrazo.bookshelf.service.ApkDownloadService;
import com.quaranix.valvivel.base.BaseActivity;
import com.quaranix.valvivel.data.bean.UpdateBean;
import com.quaranix.valvivel.data.download.FetchHolder;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.utils.ImageUtils;
import com.quaranix.valvivel.utils.ToastUtils;
import com.quaranix.valvivel.utils.UpdateTaskManager;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2core.DownloadBlock;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class XForceUpdateActivity extends BaseActivity implements FetchListener {

    @BindView(R.id.tv_version)
    TextView mTvVersion;
    @BindView(R.id.tv_memo)
    TextView mTvMemo;
    @BindView(R.id.progress)
    ProgressBar mProgress;
    @BindView(R.id.tv_progress)
    TextView mTvProgress;
    @BindView(R.id.states_root)
    FrameLayout mStatesRoot;

    private boolean retryEnabled;
    private UpdateBean updateBean;

    /**
     * The extra key must match the one read in setupExtras, or the activity sees a null bean.
     */
    public static void start(Context context, UpdateBean updateBean) {
        Timber.tag("XForceUpdateActivity")
                .d("startForceUpdate() called with: context = [" + context + "], updateBean = [" + updateBean + "]");
        Intent intent = new Intent(context, XForceUpdateActivity.class);
        intent.putExtra("update", updateBean);
        context.startActivity(intent);
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * Reason 1 opens the downloaded file; reason 2 is handled as a failure of the resolved update
     * URL; any other reason is ignored.
     */
    @Subscribe(tags = @Tag("apk_download_otherwise_error"))
    public void onApkDownloadEvent(ApkDownloadEvent event) {
        if (updateBean == null) {
            return;
        }
        if (event.getReason() == 1) {
            openDownloadedApk(event.getDownloadedFile());
        } else if (event.getReason() == 2) {
            onDownloadFailed(ImageUtils.resolveUrl(updateBean.getUri()));
        }
    }

    /**
     * Relies on setupExtras having already filled updateBean.
     */
    @Override
    protected void initViews() {
        super.initViews();
        ButterKnife.bind(this);
        // updateBean comes from setupExtras. If the extra is missing, the activity goes to
        // the home screen instead of downloading.
        if (updateBean != null) {
            mTvMemo.setText(updateBean.getVersion().getMemo());
            mTvProgress.setText("正在加载中");
            mTvVersion.setText(updateBean.getVersion().getVersionName());
            FetchHolder.getFetch().addListener(this);
            UpdateTaskManager.getInstance().setUpdateBean(updateBean);
            ApkDownloadService.start(this, updateBean, true);
        } else {
            XHomeActivity.startAndFinish(this);
        }
    }

    @Override
    protected void setupExtras() {
        updateBean = getIntent().getParcelableExtra("update");
    }

    /**
     * The flag is cleared before the null check, so each failure allows one retry, and further
     * taps do nothing until the next failure arms the flag again. The first download passes true
     * as its last argument, while this retry passes isForced().
     */
    @OnClick(R.id.states_root)
    public void onClick() {
        if (!retryEnabled) {
            return;
        }
        retryEnabled = false;
        if (updateBean == null) {
            return;
        }
        ToastUtils.showToast("已开始重新下载");
        mTvProgress.setText("正在下载中");
        ApkDownloadService.start(this, updateBean, updateBean.isForced());
    }

    /**
     * When a bean is present, back is swallowed for forced updates, so back cannot leave the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (updateBean == null) {
            super.onBackPressed();
        } else {
            if (!updateBean.isForced()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the shared Fetch instance from calling back into this
        // destroyed activity.
        FetchHolder.getFetch().removeListener(this);
    }

    private void openDownloadedApk(String apkFile) {
        XHomeActivity.startForUpdateInstall(this, apkFile);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_force_update;
    }

    /**
     * Of the Fetch callbacks, only onError and onProgress act; the rest do nothing.
     */
    @Override
    public void onQueued(Download download, boolean b) {

    }

    @Override
    public void onCompleted(Download download) {
    }

    @Override
    public void onError(Download download, com.tonyodev.fetch2.Error error, Throwable throwable) {
        onDownloadFailed(download.getUrl());
    }

    /**
     * url is dereferenced, so it must be non-null. Comparing it with the resolved update URL
     * ignores failures of other downloads on the same Fetch instance.
     */
    private void onDownloadFailed(String url) {
        if (updateBean == null) {
            return;
        }
        if (url.equals(ImageUtils.resolveUrl(updateBean.getUri()))) {
            retryEnabled = true;
            mTvProgress.setText("下载失败点击屏幕重试");
        }
    }

    /**
     * Example: a matching download at 42 sets the bar to 42, and the %d%% pattern renders the
     * number as 42% after the prefix.
     */
    @Override
    public void onProgress(Download download, long l, long l1) {
        Timber.tag("onProgress")
                .d("onProgress() called with: download = [" + download + "], l = [" + l + "], l1 = [" + l1 + "]");
        if (updateBean == null) {
            return;
        }
        if (download.getUrl().equals(ImageUtils.resolveUrl(updateBean.getUri()))) {
            int progress = download.getProgress();
            mProgress.setProgress(progress);
            mTvProgress.setText(String.format(Locale.getDefault(), "已下载%d%%", progress));
        }
    }

    @Override
    public void onPaused(Download download) {
    }

    @Override
    public void onResumed(Download download) {
    }

    @Override
    public void onCancelled(Download download) {
    }

    @Override
    public void onRemoved(Download download) {
    }

    @Override
    public void onDeleted(Download download) {
    }

    @Override
    public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int i) {

    }

    @Override
    public void onStarted(Download download, List<? extends DownloadBlock> list, int i) {

    }

    @Override
    public void onAdded(Download download) {

    }

    @Override
    public void onWaitingNetwork(Download download) {

    }
}
