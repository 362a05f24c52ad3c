/*
 * Downloads an update APK in a foreground service, showing progress in an ongoing notification and
 * posting it over RxBus as "updateApkState". Callers use startDownload, which passes the update
 * info and a flag asking for a completion event, and stopDownload, which sends the same
 * "stopDownload" action as the notification's cancel button. The file is downloaded under a
 * ".download" name and renamed to the APK name once received; with the flag set,
 * "updateDownloadComplete" is posted with the final path. onDestroy disposes any running download,
 * removes the notification and posts -1 as the state.
 */
package com.telrazo.bookshelf.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.feijinetwork.xiaoshuo.R;
import com.hwangjr.rxbus.RxBus;
import com.telrazo.bookshelf.bean.UpdateInfoBean;
import com.telrazo.bookshelf.help.UpdateChecker;
import com.telrazo.bookshelf.utils.download.DownloadListener;
import com.telrazo.bookshelf.utils.download.FileDownloader;
import com.telrazo.bookshelf.view.activity.UpdateActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.InputStream;

public class UpdateService extends Service {
    /**
     * Static flag set in onCreate and cleared in onDestroy, so other code can check for a live
     * instance without binding.
     */
    public static boolean isRunning = false;
    /**
     * Non-null once a download has subscribed; downloadApk returns early while it is set, so a
     * repeated start does not begin a second download.
     */
    private Disposable downloadDisposable;
    private UpdateInfoBean updateInfo;
    /**
     * Taken from the "downloadCompleteEvent" extra; decides whether the finished file's path is
     * posted.
     */
    private boolean notifyOnComplete;

    public static void startDownload(Activity activity, UpdateInfoBean updateInfo, boolean downloadCompleteEvent) {
        Intent intent = new Intent(activity, UpdateService.class);
        intent.setAction("startDownload");
        intent.putExtra("updateInfo", updateInfo);
        intent.putExtra("downloadCompleteEvent", downloadCompleteEvent);
        activity.startService(intent);
    }

    public static void stopDownload(Context context) {
        Intent stopIntent = new Intent(context, UpdateService.class);
        stopIntent.setAction("stopDownload");
        context.startService(stopIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        // The service enters the foreground at 0% as soon as it is created, before any command is
        // handled, so updateInfo is still null in that first notification's content intent.
        showProgressNotification(0);
        RxBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;

        if (downloadDisposable != null) {
            downloadDisposable.dispose();
        }

        stopForeground(true);
        // -1 is posted on destroy, distinct from the 0 to 100 values sent during the download.
        RxBus.get().post("updateApkState", -1);
        RxBus.get().unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String action = intent.getAction();

        if (action != null) {
            switch (action) {
                case "startDownload": {
                    updateInfo = intent.getParcelableExtra("updateInfo");
                    notifyOnComplete = intent.getBooleanExtra("downloadCompleteEvent", false);
                    downloadApk(UpdateChecker.getDownloadUrl(updateInfo));
                    break;
                }
                case "stopDownload": {
                    finishService();
                    break;
                }
            }
        } else {
            // An intent without an action stops the service at once.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void finishService() {
        stopSelf();
    }

    private void showProgressNotification(int progress) {
        RxBus.get().post("updateApkState", progress);
        // Each call rebuilds the notification and calls startForeground with the same id, so it
        // replaces the previous one rather than adding another.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "channel_read_aloud")
                .setSmallIcon(R.drawable.ic_download)
                .setOngoing(true)
                .setContentTitle(getString(R.string.download_update))
                .setContentText(String.format(getString(R.string.progress_show), progress, 100))
                .setContentIntent(getContentIntent());
        notification.addAction(R.drawable.ic_stop_black_24dp, getString(R.string.cancel), getStopIntent());
        // Determinate bar with maximum 100: a progress of 40 shows the bar at 40 and fills the
        // progress_show text with 40 and 100.
        notification.setProgress(100, progress, false);
        notification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        startForeground(3425, notification.build());
    }

    private PendingIntent getContentIntent() {
        Intent intent = new Intent(this, UpdateActivity.class);
        intent.setAction("startActivity");
        intent.putExtra("updateInfo", updateInfo);
        // With request code 0 and FLAG_UPDATE_CURRENT, each rebuild refreshes the extras of the
        // existing pending intent, so a tap opens UpdateActivity with the current updateInfo.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent getStopIntent() {
        // Targets this service with "stopDownload", so the cancel button goes through
        // onStartCommand to finishService.
        Intent intent = new Intent(this, this.getClass());
        intent.setAction("stopDownload");
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void downloadApk(String downloadUrl) {
        if (downloadDisposable != null) {
            return;
        }

        String apkName = UpdateChecker.getApkFileName(downloadUrl);
        // The download is written under the APK name with ".download" appended, and the plain name
        // is only applied by the rename in onFileReady.
        String tempFilePath = UpdateChecker.getApkPath(apkName + ".download");
        String apkFilePath = UpdateChecker.getApkPath(apkName);

        final File tempFile = new File(tempFilePath);
        final File apkFile = new File(apkFilePath);

        new FileDownloader(com.telrazo.bookshelf.utils.FileUtils.getBaseUrl(), new DownloadListener() {
            @Override
            public void onStartDownload(long length) {
                Log.d("UpdateService", "onStartDownload() called with: length = [" + length + "]");
            }

            @Override
            public void onProgress(int progress) {
                showProgressNotification(progress);
                Log.d("UpdateService", "onProgress() called with: progress = [" + progress + "]");
            }

            @Override
            public void onFail(String errorInfo) {
                Log.d("UpdateService", "onFail() called with: errorInfo = [" + errorInfo + "]");

                // Toasts must be shown on the main thread, so the message is posted to a
                // main-looper Handler, while stopSelf is called directly.
                new Handler(Looper.getMainLooper()).post(() -> showError(errorInfo));
                stopSelf();
            }

            private void showError(String message) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }).download(downloadUrl, tempFile, UpdateChecker.getAuthHeaders(), new Observer<InputStream>() {
            @Override public void onSubscribe(Disposable d) {
                // Storing the disposable lets onDestroy cancel the download and makes downloadApk
                // refuse further starts.
                downloadDisposable = d;
            }

            @Override
            public void onNext(InputStream is) {
                onFileReady(is);
            }

            public void onFileReady(InputStream is) {
                Log.d("UpdateService", "onNext: ");

                // The completion event carries the final APK path, not the temp one.
                tempFile.renameTo(apkFile);
                if (notifyOnComplete) {
                    RxBus.get().post("updateDownloadComplete", apkFile.getAbsolutePath());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Like onFail, the error message goes to a main-thread toast before the service
                // stops.
                new Handler(Looper.getMainLooper()).post(() -> showDownloadError(e));
                stopSelf();
            }

            private void showDownloadError(Throwable e) {
                Toast.makeText(getApplicationContext(), "下载更新出错\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                // Completion stops the service, which runs onDestroy and its -1 "updateApkState"
                // post.
                stopSelf();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
