package com.telrazo.bookshelf.view_valvivel.video.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.offline.Download;

import java.util.List;

/**
 * The download service's notifications: progress while downloads run, and one per completed or
 * failed download. ExoPlayer's helper of this name also asks the foreground-service behaviour of
 * androidx.core 1.8, which this build (androidx.core 1.6.0) lacks, so it fails on Android 12 and up.
 */
public class DownloadNotificationHelper {

    private final NotificationCompat.Builder builder;

    public DownloadNotificationHelper(Context context, String channelId) {
        builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);
    }

    /**
     * Titled by what runs (downloading, removing, or paused, for the network when requirements are
     * not met); the bar shows the mean percentage of the running downloads, indeterminate while one
     * is unknown.
     */
    public Notification buildProgressNotification(Context context, int smallIcon, PendingIntent contentIntent,
                                                  String message, List<Download> downloads, int notMetRequirements) {
        float percent = 0;
        int running = 0;
        boolean unknown = false;
        boolean removing = false;
        for (Download download : downloads) {
            removing |= download.state == Download.STATE_REMOVING;
            if (download.state != Download.STATE_DOWNLOADING) continue;
            running++;
            unknown |= download.getPercentDownloaded() == C.PERCENTAGE_UNSET;
            percent += Math.max(download.getPercentDownloaded(), 0);
        }
        int title = running > 0 ? R.string.exo_download_downloading : removing ? R.string.exo_download_removing
                : notMetRequirements != 0 ? R.string.exo_download_paused_for_network : R.string.exo_download_paused;
        return build(context, smallIcon, contentIntent, message, title, running > 0 ? 100 : 0,
                running > 0 ? (int) (percent / running) : 0, unknown, true);
    }

    public Notification buildDownloadCompletedNotification(Context context, int smallIcon, PendingIntent contentIntent, String message) {
        return build(context, smallIcon, contentIntent, message, R.string.exo_download_completed, 0, 0, false, false);
    }

    public Notification buildDownloadFailedNotification(Context context, int smallIcon, PendingIntent contentIntent, String message) {
        return build(context, smallIcon, contentIntent, message, R.string.exo_download_failed, 0, 0, false, false);
    }

    private Notification build(Context context, int smallIcon, PendingIntent contentIntent, String message, int title,
                               int max, int progress, boolean indeterminate, boolean ongoing) {
        return builder.setSmallIcon(smallIcon)
                .setContentTitle(context.getResources().getString(title))
                .setContentIntent(contentIntent)
                .setStyle(message == null ? null : new NotificationCompat.BigTextStyle().bigText(message))
                .setProgress(max, progress, indeterminate)
                .setOngoing(ongoing)
                .setShowWhen(!ongoing)
                .build();
    }
}
