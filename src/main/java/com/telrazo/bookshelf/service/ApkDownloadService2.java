/*
 * Downloads APKs for tasks and pay apps, possibly several at once, in one started service. Each
 * start command resolves the URL and records its ApkBean in apkBeans under that URL. It then
 * either installs a verified cached file or enqueues a Fetch request. While a request is queued,
 * the static pendingUrls set lets other code ask isDownloading. Fetch callbacks look the URL up in
 * apkBeans, completed files are MD5-checked, and each finish posts a success flag and the URL on
 * RxBus. The service stops only when apkBeans becomes empty.
 */
package com.telrazo.bookshelf.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArraySet;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import logging.core.Logger;

import com.feijinetwork.xiaoshuo.R;
import com.hwangjr.rxbus.RxBus;
import com.telrazo.bookshelf.bean.PayApp;
import com.telrazo.bookshelf.bean.TwoDataBean;
import com.telrazo.bookshelf.help.FileSizeUtil;
import com.telrazo.bookshelf.help.UpdateChecker;
import com.telrazo.bookshelf.widget.filepicker.util.FileMd5Util;
import com.quaranix.valvivel.data.bean.DlTask;
import com.quaranix.valvivel.data.download.FetchHolder;
import com.quaranix.valvivel.utils.ImageUtils;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 描述：apk 下载
 * <p>
 */

public class ApkDownloadService2 extends Service implements FetchListener {

    /**
     * Static, so isDownloading works without a service instance; a URL enters only after Fetch
     * accepts the enqueue and leaves in finishDownload.
     */
    private static final Set<String> pendingUrls = new ArraySet<>();

    public static void start(Context context, String fullDownloadUrl, DlTask.ApkBean updateBean) {
        start(context, fullDownloadUrl, updateBean, false);
    }

    /**
     * The download URL is passed separately from the bean and is resolved in onStartCommand before
     * use.
     */
    public static void start(Context context, String fullDownloadUrl, DlTask.ApkBean updateBean, boolean ignoreExistFile) {
        Intent intent = new Intent(context, ApkDownloadService2.class);
        intent.putExtra("key_apkbean", updateBean);
        intent.putExtra("key_download_url", fullDownloadUrl);
        intent.putExtra("key_ignore_exist_file", ignoreExistFile);
        context.startService(intent);
    }

    /**
     * The same download for a pay app of the content paywall (the app to install or open).
     */
    public static void start(Context context, String fullDownloadUrl, PayApp payApp) {
        // Only title, icon, size and MD5 are copied from the pay app's APK; other bean fields keep
        // their defaults.
        DlTask.ApkBean apk = new DlTask.ApkBean();
        apk.setTitle(payApp.getApk().getTitle());
        apk.setIcon(payApp.getApk().getIcon());
        apk.setSize(payApp.getApk().getSize());
        apk.setMd5(payApp.getApk().getMd5());
        start(context, fullDownloadUrl, apk);
    }

    /**
     * apkBean and downloadUrl hold the most recent start command; apkBeans holds every active
     * download keyed by resolved URL.
     */
    public DlTask.ApkBean apkBean;
    public String downloadUrl;
    public boolean ignoreExistFile;
    private final Map<String, DlTask.ApkBean> apkBeans = new HashMap<>();

    public static boolean isDownloading(String path) {
        // Resolves the path the same way onStartCommand does, so a raw path matches the stored
        // resolved URL.
        return pendingUrls.contains(ImageUtils.resolveUrl(path));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return super.onStartCommand(intent, flags, startId);
        apkBean = intent.getParcelableExtra("key_apkbean");
        downloadUrl = intent.getStringExtra("key_download_url");
        // Both extras are required; without either, nothing is tracked or started.
        if (apkBean == null || downloadUrl == null)
            return super.onStartCommand(intent, flags, startId);
        // Resolved before use so the map key, the cache path and the Fetch request URL all agree.
        downloadUrl = ImageUtils.resolveUrl(downloadUrl);
        ignoreExistFile = intent.getBooleanExtra("key_ignore_exist_file", false);
        // A second start for the same URL replaces its bean rather than adding an entry.
        apkBeans.put(downloadUrl, apkBean);

        startDownload(downloadUrl);
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(String url) {
        String path = getApkPath(url);
        File file = new File(path);
        // Same reuse rule as a fresh check: matching length plus a non-empty MD5 equal to the
        // file's; an empty MD5 always forces a new download.
        boolean done = file.length() == apkBean.getSize() && !TextUtils.isEmpty(apkBean.getMd5()) && apkBean.getMd5().equals(FileMd5Util.getFileMd5(file));
        if (!ignoreExistFile && file.exists() && done) {
            onDownloadSuccess(file, url, true);
        } else {
            if (file.exists()) file.delete();
            // Each new download calls startForeground with its own URL-derived id.
            startForeground(notificationId(url), buildNotification("...").build());
            Request request = new Request(url, path);
            FetchHolder.getFetch().enqueue(request,
                    updatedRequest -> logEnqueue(url, updatedRequest),
                    error -> onEnqueueError(url, error)
            );
            FetchHolder.getFetch().addListener(this);
        }
    }

    private static void logEnqueue(String url, Request updatedRequest) {
        // Runs in Fetch's enqueue-success callback, so a URL whose enqueue failed never appears as
        // downloading.
        pendingUrls.add(url);
        Logger.tag("ApkDownloadService2").log("download enqueue %s", updatedRequest.getUrl());
    }

    private void onEnqueueError(String url, com.tonyodev.fetch2.Error error) {
        onDownloadFailed(url);
    }

    private void onDownloadSuccess(File file, String url, boolean b) {
        Logger.tag("ApkDownloadService2").log("download success %s %s", url, b);
        // A URL no longer in apkBeans, for example one already finished by a cancel, is ignored.
        if (!apkBeans.containsKey(url)) return;
        // Finishing first posts the success event and frees the entry before the installer is
        // started.
        finishDownload(true, url);
        UpdateChecker.installApk(file);
    }

    private void onDownloadFailed(String url) {
        Logger.tag("ApkDownloadService2").log("download faile %s", url);
        if (!apkBeans.containsKey(url)) return;
        finishDownload(false, url);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FetchHolder.getFetch().removeListener(this);
        RxBus.get().unregister(this);
    }


    private int notificationId(String url) {
        return Math.abs(url.hashCode());
    }

    /**
     * 构建通知
     *
     * @return q通知
     */
    private NotificationCompat.Builder buildNotification(String content) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_apk_download");
        builder.setContentTitle("应用下载")
                .setContentText(content)
                .setAutoCancel(true)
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
        String fileName = path.hashCode() + ".apk";
        return UpdateChecker.getApkPath(fileName);
    }

    @Override
    public void onAdded(Download download) {
        Logger.tag("ApkDownloadService2").log("onAdded: ");
    }

    @Override
    public void onCancelled(Download download) {
        Logger.tag("ApkDownloadService2").log("onCancelled: ");
        // Runs for any download Fetch reports, tracked or not; an untracked URL still produces a
        // failure event on the bus.
        finishDownload(false, download.getUrl());
    }

    @Override
    public void onCompleted(Download download) {
        Logger.tag("ApkDownloadService2").log("onCompleted: ");
        if (apkBeans.containsKey(download.getUrl())) {
            // Reloads the bean for this URL, since apkBean may belong to a later start or already
            // be null.
            apkBean = apkBeans.get(download.getUrl());
            File file = new File(download.getFile());
            if (matchesMd5(file)) {
                onDownloadSuccess(file, download.getUrl(), false);
            } else {
                if (file.exists()) file.delete();
                onDownloadFailed(download.getUrl());
            }
        }
    }

    private boolean matchesMd5(File file) {
        // A null bean or empty MD5 passes without checking the file.
        if (apkBean == null) return true;
        String md5 = apkBean.getMd5();
        return TextUtils.isEmpty(md5) || md5.equals(FileMd5Util.getFileMd5(file));
    }

    private void finishDownload(boolean isSuccess, String url) {
        // apkBean is cleared whichever URL finished, so the latest start's bean is lost even if
        // that download is still running.
        apkBean = null;
        apkBeans.remove(url);
        // Removes only this URL's notification; the service keeps its foreground state until no
        // downloads remain.
        getNotificationManager().cancel(notificationId(url));
        if (apkBeans.isEmpty()) {
            FetchHolder.getFetch().removeListener(this);
            stopForeground(true);
            stopSelf();
        }
        pendingUrls.remove(url);
        // Every finish, success or not, posts the flag and URL for listeners of this bus tag.
        RxBus.get().post("task_apk_download_complete", new TwoDataBean(isSuccess, url));
    }

    @Override
    public void onDeleted(Download download) {
        Logger.tag("ApkDownloadService2").log("onDeleted: ");
        finishDownload(false, download.getUrl());
    }

    @Override
    public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int i) {
        Logger.tag("ApkDownloadService2").log("onDownloadBlockUpdated: ");
    }

    @Override
    public void onError(Download download, com.tonyodev.fetch2.Error error, Throwable throwable) {
        Logger.tag("ApkDownloadService2").log("onError: ");
        // onDownloadFailed ignores URLs not in apkBeans, so errors from other Fetch downloads have
        // no effect.
        onDownloadFailed(download.getUrl());
    }

    @Override
    public void onPaused(Download download) {
        Logger.tag("ApkDownloadService2").log("onPaused() called with: download = [" + download + "]");
    }

    @Override
    public void onProgress(Download download, long l, long l1) {
        Logger.tag("service").log("onProgress() called with: download = [" + download + "], l = [" + l + "], l1 = [" + l1 + "]");
        // Only the most recently started URL gets progress updates; earlier concurrent downloads
        // keep their last notification.
        if (download.getUrl().equals(downloadUrl)) {
            String downloadTip = null;
            int progress = download.getProgress();
            int notifyId = notificationId(download.getUrl());
            Logger.tag("notificationID:").log("running: " + notifyId);
            // A positive total shows the formatted size, zero a size-pending text, and a negative
            // (unknown) total a generic waiting text.
            if (download.getTotal() > 0) {
                downloadTip = FileSizeUtil.formatFileSize(download.getTotal());
            } else if (download.getTotal() == 0) {
                downloadTip = "正在获取大小...";
            } else {
                downloadTip = "正在下载中...请稍候";

            }

            NotificationCompat.Builder builder = buildNotification(downloadTip).setProgress(100, progress, false);

            getNotificationManager().notify(notifyId, builder.build());
        }
    }

    @Override
    public void onQueued(Download download, boolean b) {
        Logger.tag("ApkDownloadService2").log("onQueued: ");
    }

    @Override
    public void onRemoved(Download download) {
        Logger.tag("ApkDownloadService2").log("onRemoved: ");
        // Like onCancelled, any removed download, tracked or not, is finished and reported as
        // failed.
        finishDownload(false, download.getUrl());
    }

    @Override
    public void onResumed(Download download) {
        Log.d("ApkDownloadService2", "onResumed: ");
    }

    @Override
    public void onStarted(Download download, List<? extends DownloadBlock> list, int i) {
        Log.d("ApkDownloadService2", "onStarted: ");
    }

    @Override
    public void onWaitingNetwork(Download download) {
        Log.d("ApkDownloadService2", "onWaitingNetwork: ");
    }
}
