/*
 * Runs the app's ExoPlayer download service over the DownloadManager owned by
 * VideoDownloadManager. While the service exists, a listener added in onCreate and removed in
 * onDestroy forwards each download change to onDownloadChanged. That method reads back the
 * BookShelfBean stored in the request data and posts a separate completion or failure
 * notification. The ongoing foreground notification, refreshed every second, comes from
 * DownloadNotificationHelper and is built from the current downloads list.
 */
package com.telrazo.bookshelf.view_valvivel.video.download;

import android.app.Notification;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.quaranix.valvivel.utils.GsonFactory;

import java.util.List;

public class ExoDownloadService extends DownloadService {

    /**
     * Id for the next completed or failed notification. It starts at 2 so it differs from the
     * foreground notification id 1 passed to super, and it grows by one per notice so each stays
     * shown instead of replacing the previous one.
     */
    private static int notificationId = 2;
    private DownloadNotificationHelper notificationHelper;
    /**
     * Posts a notification when a download completes or fails, while the service runs.
     */
    private final DownloadManager.Listener terminalStateListener = new DownloadManager.Listener() {
        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
            ExoDownloadService.this.onDownloadChanged(download);
        }
    };

    public ExoDownloadService() {
        // Foreground notification id 1, refreshed at most every 1000 ms, on channel
        // "download_channel"; the 0 means the channel gets no description resource.
        super(1, 1000L,
                "download_channel",
                R.string.exo_download_notification_channel_name, 0);
        // Reset on every construction, so a recreated service starts numbering at 2 again and can
        // replace notices posted by an earlier instance.
        notificationId = 2;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the same channel id as the foreground notification, so completion notices go to the
        // channel the base class sets up in super.onCreate.
        notificationHelper = new DownloadNotificationHelper(
                this, "download_channel");
        // The manager is held by the VideoDownloadManager singleton and outlives this service, so
        // the listener must be removed again in onDestroy.
        getDownloadManager().addListener(terminalStateListener);
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy so no further change reaches a destroyed service.
        getDownloadManager().removeListener(terminalStateListener);
        super.onDestroy();
    }

    @Override
    protected DownloadManager getDownloadManager() {
        // Every service instance shares the manager that VideoDownloadManager builds lazily, so
        // its intents and this service act on one queue and one index.
        return VideoDownloadManager.getInstance().getDownloadManager();
    }

    @Override
    protected Scheduler getScheduler() {
        return createScheduler();
    }

    protected PlatformScheduler createScheduler() {
        // Job id 1 for the platform scheduler; below API 21 this returns null and the base service
        // gets no scheduler.
        return Util.SDK_INT >= 21 ? new PlatformScheduler(this, 1) : null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
        // Passes no content intent and no message; the helper builds the progress text from the
        // downloads list and the unmet requirement flags.
        return notificationHelper.buildProgressNotification(this, R.drawable.ic_download, null, null, downloads, notMetRequirements);
    }

    protected void onDownloadChanged(Download download) {
        int state = download.state;
        String data = Util.fromUtf8Bytes(download.request.data);
        // The download data holds the BookShelfBean JSON written by
        // VideoDownloadManager.startDownload. The completed and failed notifications use its book
        // name and current chapter.
        BookShelfBean bookShelfBean = GsonFactory.createGson().fromJson(data, BookShelfBean.class);
        // Only STATE_COMPLETED and STATE_FAILED produce a notice; every other state leaves this
        // null. The text joins book name and current chapter with "-", e.g. name "Foo" and chapter
        // 3 give "Foo-3".
        Notification notification = null;
        if (state == Download.STATE_COMPLETED) {
            notification = notificationHelper.buildDownloadCompletedNotification(this, R.drawable.ic_download_notification, null,
                    bookShelfBean.getBookInfoBean().getName() + "-" + bookShelfBean.getDurChapter());
        } else if (state == Download.STATE_FAILED) {
            notification = notificationHelper.buildDownloadFailedNotification(this, R.drawable.ic_download_notification, null,
                    bookShelfBean.getBookInfoBean().getName() + "-" + bookShelfBean.getDurChapter());
        }
        if (notification != null) {
            // Post-increment: the first notice uses id 2, the next 3, and so on.
            NotificationUtil.setNotification(this, notificationId++, notification);
        }
    }

}
