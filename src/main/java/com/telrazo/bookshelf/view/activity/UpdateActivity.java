/*
 * Builds a screen that either takes update details from the launching intent or runs a fresh
 * check, then offers the download. onCreate wires the views and registers on RxBus before anything
 * else. showUpdateInfo decides between the details with a download button and the "latest"
 * message. One button both starts and cancels the download through UpdateService's static
 * isRunning flag, while bus events from the service drive the progress bar and pass the finished
 * file on to be installed. onDestroy undoes the registration and disposes any pending check.
 */
package com.telrazo.bookshelf.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.feijinetwork.xiaoshuo.R;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.telrazo.bookshelf.bean.UpdateInfoBean;
import com.telrazo.bookshelf.help.UpdateChecker;
import com.telrazo.bookshelf.service.UpdateService;

import io.reactivex.disposables.Disposable;

import java.io.File;

/**
 * Shows an update found by UpdateChecker: the "updateInfo" extra (UpdateService's notification
 * passes it), or the answer of a new check when there is none. A newer version can be downloaded
 * with UpdateService, whose progress this screen follows; the downloaded APK goes to install.
 */
public class UpdateActivity extends AppCompatActivity {

    private TextView tvDetail;
    private ProgressBar progress;
    private Button btDownload;

    private UpdateInfoBean updateInfo;
    private Disposable checkDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        tvDetail = findViewById(R.id.tv_detail);
        progress = findViewById(R.id.progress);
        btDownload = findViewById(R.id.bt_download);
        btDownload.setOnClickListener(v -> onDownloadClick());
        // Registering first lets progress events from a download that is already running reach
        // this screen; onDestroy must unregister to match.
        RxBus.get().register(this);

        updateInfo = getIntent().getParcelableExtra("updateInfo");
        if (updateInfo == null) {
            checkUpdate();
        } else {
            showUpdateInfo();
        }
    }

    private void checkUpdate() {
        tvDetail.setText(R.string.update_checking);
        // The button stays hidden until an answer arrives, so onDownloadClick cannot run while
        // updateInfo is still null.
        btDownload.setVisibility(View.GONE);
        checkDisposable = UpdateChecker.getInstance().checkUpdate().subscribe(info -> {
            updateInfo = info;
            showUpdateInfo();
        }, error -> tvDetail.setText(getString(R.string.update_check_failed, error.getMessage())), () -> {
            // A check that ends with no answer (a pre-release) has found nothing to install.
            if (updateInfo == null) {
                tvDetail.setText(R.string.update_latest);
            }
        });
    }

    private void showUpdateInfo() {
        // This runs only once updateInfo is set, either from the extra or from the check's result.
        if (updateInfo.isUpDate()) {
            tvDetail.setText(updateInfo.getDetail());
            btDownload.setVisibility(View.VISIBLE);
            // This matches the button and bar to a download UpdateService may already be running.
            showDownloading(UpdateService.isRunning);
        } else {
            tvDetail.setText(R.string.update_latest);
            btDownload.setVisibility(View.GONE);
        }
    }

    private void onDownloadClick() {
        // isRunning decides what a tap does; the view goes back to the download state only when
        // the service posts -1.
        if (UpdateService.isRunning) {
            UpdateService.stopDownload(this);
        } else {
            UpdateService.startDownload(this, updateInfo, true);
            // This shows the bar at once instead of waiting for the first progress event.
            showDownloading(true);
        }
    }

    private void showDownloading(boolean downloading) {
        progress.setVisibility(downloading ? View.VISIBLE : View.GONE);
        btDownload.setText(downloading ? R.string.cancel : R.string.download_update);
    }

    /**
     * UpdateService posts its progress in percent, and -1 once it has stopped.
     */
    @Subscribe(tags = @Tag("updateApkState"))
    public void onDownloadProgress(Integer percent) {
        // A value of -1 hides the bar and restores the download label, while a value such as 42
        // sets the bar to 42 percent.
        if (percent < 0) {
            showDownloading(false);
        } else {
            progress.setProgress(percent);
        }
    }

    @Subscribe(tags = @Tag("updateDownloadComplete"))
    public void onDownloadComplete(String apkPath) {
        // The path posted by the service is handed to UpdateChecker for installation.
        UpdateChecker.installApk(new File(apkPath));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        // This is null when the details came from the intent and no check ran.
        if (checkDisposable != null) {
            checkDisposable.dispose();
        }
    }
}
