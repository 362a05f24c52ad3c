/*
 * Runs a check of every stored book source as a foreground service. The first start command makes
 * a SourceChecker with all sources and a listener that turns its counts into notification updates;
 * further starts while it runs change nothing. A finish, a "stop" intent from the notification's
 * cancel button, or the service's destruction cancels the checker and clears the field. The
 * listener drops callbacks once the field is null, and checker is the only state the service
 * keeps.
 */
package com.telrazo.bookshelf.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.model.check.SourceChecker;

import logging.core.Logger;

/**
 * Checks every stored book source with a {@link SourceChecker} (which tags each source as good or
 * bad and saves it) and shows the progress in a notification. Stops itself when the check ends;
 * the action "stop" cancels a running check.
 */
public class CheckSourceService extends Service {
    /**
     * Action of the notification's cancel button; a start command carrying it only stops.
     */
    public static final String ACTION_STOP = "stop";
    private static final String CHANNEL_ID = "channel_source_check";
    private static final int NOTIFICATION_ID = 0x5c;

    /**
     * Progress of a check: total sources, and how many were good, bad or skipped (already tagged).
     */
    public interface CheckListener {
        void onProgress(int total, int valid, int fail, int skip);

        void onFinish();
    }

    /**
     * Non-null exactly while a check runs; it also guards against starting a second check and
     * against late callbacks.
     */
    private SourceChecker checker;

    public static void start(Context context) {
        context.startService(new Intent(context, CheckSourceService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as a start request.
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            stopCheck();
            return START_NOT_STICKY;
        }
        if (checker == null) {
            // Foreground starts before the check; 0 of 0 shows an indeterminate bar until the
            // first progress.
            startForeground(NOTIFICATION_ID, buildNotification(getString(R.string.source_check_start), 0, 0).build());
            checker = new SourceChecker(new CheckListener() {
                @Override
                public void onProgress(int total, int valid, int fail, int skip) {
                    if (checker == null) {
                        // Threads still ending after the check was stopped.
                        return;
                    }
                    // Done counts every result, good, bad or skipped: 120 sources with 30 good, 5
                    // bad and 10 skipped shows 45 of 120.
                    String text = getString(R.string.source_check_progress, valid + fail + skip, total, valid, fail, skip);
                    NotificationManagerCompat.from(CheckSourceService.this)
                            .notify(NOTIFICATION_ID, buildNotification(text, total, valid + fail + skip).build());
                }

                @Override
                public void onFinish() {
                    if (checker == null) {
                        return;
                    }
                    Logger.tag("CheckSourceService").log("check finished");
                    stopCheck();
                }
            });
            checker.start(BookSourceManager.getAllBookSource());
        }
        return START_NOT_STICKY;
    }

    /**
     * Can run more than once: a later call finds checker null and only repeats the stop calls.
     */
    private void stopCheck() {
        if (checker != null) {
            checker.cancel();
            checker = null;
        }
        stopForeground(true);
        stopSelf();
    }

    private NotificationCompat.Builder buildNotification(String text, int max, int progress) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        // The channel is created on each build; creating one that exists again only updates its
        // name.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                NotificationManagerCompat.IMPORTANCE_LOW).setName(getString(R.string.source_check_channel)).build());
        Intent stop = new Intent(this, CheckSourceService.class).setAction(ACTION_STOP);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_download_notification)
                .setContentTitle(getString(R.string.source_check_title))
                .setContentText(text)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setProgress(max, progress, max == 0)
                .addAction(0, getString(R.string.cancel), PendingIntent.getService(this, 0, stop,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    @Override
    public void onDestroy() {
        // If the service is destroyed without a stop, the checker is still cancelled here.
        if (checker != null) {
            checker.cancel();
            checker = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
