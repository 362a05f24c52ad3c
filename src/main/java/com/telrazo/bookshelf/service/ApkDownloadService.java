/*
 * Runs one APK update download as a started Android service. The static start methods pack an
 * UpdateBean and a flag into an Intent. onStartCommand then resolves the bean's URI into
 * downloadUrl, and startDownload either reuses a cached file whose length and MD5 match or
 * enqueues a Fetch request and registers the service as its listener. Fetch callbacks act only on
 * downloadUrl; a completed file is checked against the MD5 and then either posted as an RxBus
 * event (forced update) or offered for install. finishDownload clears updateBean, drops the
 * listener and stops the service, so later success or failure calls return early.
 */
package com.telrazo.bookshelf.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import logging.core.Logger;

import com.feijinetwork.xiaoshuo.R;
import com.hwangjr.rxbus.RxBus;
import com.telrazo.bookshelf.bean.ApkDownloadEvent;
import com.telrazo.bookshelf.ForegroundTracker;
import com.telrazo.bookshelf.help.FileSizeUtil;
import com.telrazo.bookshelf.help.UpdateChecker;
import com.telrazo.bookshelf.widget.filepicker.util.FileMd5Util;
import com.quaranix.valvivel.common.update.UpdateDialog;
import com.quaranix.valvivel.data.bean.UpdateBean;
import com.quaranix.valvivel.data.download.FetchHolder;
import com.quaranix.valvivel.utils.ImageUtils;
import com.quaranix.valvivel.utils.UpdateTaskManager;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;
import com.valvivel.encryptnet.net.data.NetConfig;

import java.io.File;
import java.util.List;

/**
 * 描述：apk 下载
 * <p>
 */

public class ApkDownloadService extends Service implements FetchListener {

    /**
     * Same as the three-argument form with ignoreExistFile false, so a verified cached APK is
     * reused instead of downloaded again.
     */
    public static void start(Context context, UpdateBean updateBean) {
        start(context, updateBean, false);
    }

    /**
     * Passing true makes startDownload delete any existing file and download again even if its
     * size and MD5 match.
     */
    public static void start(Context context, UpdateBean updateBean, boolean ignoreExistFile) {
        Intent intent = new Intent(context, ApkDownloadService.class);
        // The whole UpdateBean travels under the "download_url" key; onStartCommand reads it back
        // with the same key.
        intent.putExtra("download_url", updateBean);
        intent.putExtra("ignore_exist_file", ignoreExistFile);
        context.startService(intent);
    }

    /**
     * State of the single current download; every start command overwrites these fields, so a
     * second start replaces the first one's bean and URL.
     */
    public UpdateBean updateBean;
    public String downloadUrl;
    public boolean ignoreExistFile;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may redeliver a null intent when it restarts the service; with no intent or
        // no bean nothing is started.
        if (intent == null) return super.onStartCommand(intent, flags, startId);
        updateBean = intent.getParcelableExtra("download_url");
        if (updateBean == null) return super.onStartCommand(intent, flags, startId);
        ignoreExistFile = intent.getBooleanExtra("ignore_exist_file", false);
        // downloadUrl is the resolved full URL; the cache path and every callback's URL filter are
        // derived from it.
        downloadUrl = getDownloadPath();

        startDownload(downloadUrl);
        return super.onStartCommand(intent, flags, startId);
    }

    public String getDownloadPath() {
        return ImageUtils.resolveUrl(updateBean.getUri());
    }

    private void startDownload(String url) {
        String path = getApkPath(url);
        File file = new File(path);
        // Counts as done only if all three hold: length equals the bean size, the bean MD5 is
        // non-empty, and it equals the file's MD5. A bean with an empty MD5 therefore never reuses
        // a cached file.
        boolean done = file.length() == updateBean.getSize().longValue() && !TextUtils.isEmpty(updateBean.getMd5()) && updateBean.getMd5().equals(FileMd5Util.getFileMd5(file));
        if (!ignoreExistFile && file.exists() && done) {
            onDownloadSuccess(file, url, true);
        } else {
            // A partial or mismatched file is removed so the new request writes to an empty path.
            if (file.exists()) file.delete();
            // The notification id comes from the URL hash, the same id onProgress posts to, so
            // progress updates replace this placeholder.
            startForeground(notificationId(url), buildNotification("...").build());
            Request request = new Request(url, path);
            // Successful enqueue only logs; an enqueue error takes the same failure path as a
            // failed download.
            FetchHolder.getFetch().enqueue(request,
                    updatedRequest -> logEnqueue(updatedRequest),
                    error -> onEnqueueError(url, error)
            );
            // The listener receives events for every Fetch download, which is why each callback
            // compares the URL with downloadUrl.
            FetchHolder.getFetch().addListener(this);
        }
    }

    private static void logEnqueue(Request updatedRequest) {
        Logger.tag("ApkDownloadService").log("download enqueue %s", updatedRequest.getUrl());
    }

    private void onEnqueueError(String url, com.tonyodev.fetch2.Error error) {
        onDownloadFailed(url);
    }

    /**
     * b is true when the file came from the cache rather than a fresh download; it is only logged.
     */
    private void onDownloadSuccess(File file, String url, boolean b) {
        Logger.tag("ApkDownloadService").log("download success %s %s", url, b);
        if (updateBean == null) return;
        if (updateBean.isForced()) {
            // A forced update does not install here: it posts the file path with code 1 on the bus
            // and finishes at once.
            RxBus.get().post("apk_download_otherwise_error", new ApkDownloadEvent(url, file.getAbsolutePath(), 1));
            finishDownload(url);
        } else {
            // With an activity in front, the service keeps running until the user confirms or
            // dismisses the dialog, since only those callbacks call finishDownload.
            if (null != ForegroundTracker.getInstance().getCurrentActivity()) {
                new UpdateDialog(ForegroundTracker.getInstance().getCurrentActivity(),
                        updateBean, new UpdateDialog.UpdateListener() {
                    @Override
                    public void onConfirm() {
                        UpdateChecker.installApk(file);
                        finishDownload(url);
                    }

                    @Override
                    public void onDismiss() {
                        finishDownload(url);
                    }
                }).show();
            } else {
                // With no activity to show a dialog, the service is finished first and the APK is
                // handed to the installer directly.
                finishDownload(url);
                UpdateChecker.installApk(file);
            }
        }
    }

    private void onDownloadFailed(String url) {
        Logger.tag("ApkDownloadService").log("download faile %s", url);
        if (updateBean == null) return;
        if (updateBean.isForced()) {
            // Only forced updates report failure on the bus, with code 2 and a null path; optional
            // updates just finish.
            RxBus.get().post("apk_download_otherwise_error", new ApkDownloadEvent(url, null, 2));
        }
        finishDownload(url);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener again covers the case where the service is destroyed before
        // finishDownload ran.
        FetchHolder.getFetch().removeListener(this);
        RxBus.get().unregister(this);
    }


    private int notificationId(String url) {
        // Example: a hash of -5 gives id 5, so the id is non-negative for ordinary hashes.
        return Math.abs(url.hashCode());
    }

    /**
     * 构建通知
     *
     * @return q通知
     */
    private NotificationCompat.Builder buildNotification(String content) {
        // The builder starts with an indeterminate bar; onProgress replaces it with a determinate
        // 0–100 bar.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_apk_download");
        builder.setContentTitle("应用下载")
                .setContentText(content)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.ic_download_notification)
                .setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setProgress(100, 0, true);
        builder.setTicker("开始下载");
        return builder;
    }


    private NotificationManagerCompat getNotificationManager() {
        return NotificationManagerCompat.from(this);
    }

    /**
     * 获取 apk 缓存路径
     *
     * @param path 下载地址
     * @return apk 文件保存路径
     */
    public static String getApkPath(String path) {
        // The name depends only on the URL's hashCode, so the same URL maps to the same cached
        // file on every run, which lets startDownload find an earlier download. A negative hash
        // yields names such as "-42.apk".
        String fileName = path.hashCode() + ".apk";
        return UpdateChecker.getApkPath(fileName);
    }

    @Override
    public void onAdded(Download download) {
        Logger.tag("ApkDownloadService").log("onAdded: ");
    }

    @Override
    public void onCancelled(Download download) {
        Logger.tag("ApkDownloadService").log("onCancelled: ");
        // Cancelling this URL ends the service without posting any bus event.
        if (download.getUrl().equals(downloadUrl)) finishDownload(download.getUrl());
    }

    @Override
    public void onCompleted(Download download) {
        Logger.tag("ApkDownloadService").log("onCompleted: ");
        if (download.getUrl().equals(downloadUrl)) {
            File file = new File(download.getFile());
            // A file that fails the check is deleted and reported as a failed download.
            if (matchesMd5(file)) {
                onDownloadSuccess(file, download.getUrl(), false);
            } else {
                if (file.exists()) file.delete();
                onDownloadFailed(download.getUrl());
            }
        }
    }

    /**
     * More lenient than the cache check: a null bean or an empty MD5 passes, so a completed
     * download is accepted without verification.
     */
    private boolean matchesMd5(File file) {
        if (updateBean == null) return true;
        String md5 = updateBean.getMd5();
        return TextUtils.isEmpty(md5) || md5.equals(FileMd5Util.getFileMd5(file));
    }

    private void finishDownload(String url) {
        // Removes the pending UPDATE task only when UpdateTaskManager recognises this URL as the
        // update URL.
        if (UpdateTaskManager.getInstance().isUpdateUrl(url)) {
            UpdateTaskManager.getInstance().removeTask(NetConfig.ERROR_CODE.UPDATE);
        }
        // Clearing updateBean makes later onDownloadSuccess or onDownloadFailed calls return
        // without acting.
        updateBean = null;
        FetchHolder.getFetch().removeListener(this);
        // Passing true also removes the foreground notification.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDeleted(Download download) {
        Logger.tag("ApkDownloadService").log("onDeleted: ");
        if (download.getUrl().equals(downloadUrl)) finishDownload(download.getUrl());
    }

    @Override
    public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int i) {
        Logger.tag("ApkDownloadService").log("onDownloadBlockUpdated: ");
    }

    @Override
    public void onError(Download download, com.tonyodev.fetch2.Error error, Throwable throwable) {
        Logger.tag("ApkDownloadService").log("onError: ");
        // A Fetch error for this URL goes through the same failure path as an enqueue error.
        if (download.getUrl().equals(downloadUrl)) onDownloadFailed(download.getUrl());
    }

    @Override
    public void onPaused(Download download) {
        Logger.tag("ApkDownloadService").log("onPaused() called with: download = [" + download + "]");
    }

    @Override
    public void onProgress(Download download, long l, long l1) {
        Logger.tag("service").log("onProgress() called with: download = [" + download + "], l = [" + l + "], l1 = [" + l1 + "]");
        if (download.getUrl().equals(downloadUrl)) {
            String downloadTip = null;
            int progress = download.getProgress();
            int notifyId = notificationId(download.getUrl());
            Logger.tag("notificationID:").log("running: " + notifyId);
            // A positive total shows the formatted size, zero shows a size-pending text, and a
            // negative total (unknown size) shows a generic waiting text.
            if (download.getTotal() > 0) {
                downloadTip = FileSizeUtil.formatFileSize(download.getTotal());
            } else if (download.getTotal() == 0) {
                downloadTip = "正在获取大小...";
            } else {
                downloadTip = "正在下载中...请稍候";

            }

            // getProgress is a percentage, which matches the bar maximum of 100.
            NotificationCompat.Builder builder = buildNotification(downloadTip).setProgress(100, progress, false);

            getNotificationManager().notify(notifyId, builder.build());
        }
    }

    @Override
    public void onQueued(Download download, boolean b) {
        Logger.tag("ApkDownloadService").log("onQueued: ");
    }

    @Override
    public void onRemoved(Download download) {
        Logger.tag("ApkDownloadService").log("onRemoved: ");
        // Removal from Fetch ends this service like a cancel, with no event.
        if (download.getUrl().equals(downloadUrl)) finishDownload(download.getUrl());
    }

    @Override
    public void onResumed(Download download) {
        Log.d("ApkDownloadService", "onResumed: ");
    }

    @Override
    public void onStarted(Download download, List<? extends DownloadBlock> list, int i) {
        Log.d("ApkDownloadService", "onStarted: ");
    }

    @Override
    public void onWaitingNetwork(Download download) {
        Log.d("ApkDownloadService", "onWaitingNetwork: ");
    }
}
