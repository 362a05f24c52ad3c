package com.telrazo.bookshelf.view_valvivel.video.download;

import android.app.Notification;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.exoplayer2.offline.e;
import com.google.android.exoplayer2.offline.h;
import com.google.android.exoplayer2.offline.j;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.scheduler.c;
import com.google.android.exoplayer2.util.ad;
import com.google.android.exoplayer2.util.p;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.quaranix.valvivel.utils.GsonFactory;

import java.util.List;

public class ExoDownloadService extends j {

    /**
     * Static and incremented for every notification posted, so each completed or failed download
     * gets its own notification rather than replacing the previous one. Each new service instance
     * resets it to 2.
     */
    private static int notificationId = 2;
    private com.google.android.exoplayer2.ui.b notificationHelper;

    public ExoDownloadService() {
        super(1, 1000L,
                "download_channel",
                R.string.exo_download_notification_channel_name, 0);
        notificationId = 2;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new com.google.android.exoplayer2.ui.b(
                this, "download_channel");
    }

    @Override
    protected h a() {
        return VideoDownloadManager.getInstance().getDownloadManager();
    }

    @Override
    protected c b() {
        return createScheduler();
    }

    protected PlatformScheduler createScheduler() {
        return ad.a >= 21 ? new PlatformScheduler(this, 1) : null;
    }

    @Override
    protected Notification a(List<e> downloads) {
        return notificationHelper.a(R.drawable.ic_download, null, null, downloads);
    }

    @Override
    protected void a(e download) {
        int state = download.b;
        String data = ad.a(download.a.f);
        // The download data holds the BookShelfBean JSON written by
        // VideoDownloadManager.startDownload. The completed notification uses its book name and
        // current chapter.
        BookShelfBean bookShelfBean = GsonFactory.createGson().fromJson(data, BookShelfBean.class);
        Notification notification = null;
        // 3: completed, 4: failed
        if (state == 3) {
            notification = notificationHelper.a(R.drawable.ic_download_notification, null,
                    bookShelfBean.getBookInfoBean().getName() + "-" + bookShelfBean.getDurChapter());
        } else if (state == 4) {
            // A failed download shows the raw JSON string as its message.
            notification = notificationHelper.b(R.drawable.ic_download_notification, null, data);
        }
        if (notification != null) {
            p.a(this, notificationId++, notification);
        }
    }

}
