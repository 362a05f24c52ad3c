package com.telrazo.bookshelf.view_valvivel.video.download;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.c;
import com.google.android.exoplayer2.offline.e;
import com.google.android.exoplayer2.offline.g;
import com.google.android.exoplayer2.offline.h;
import com.google.android.exoplayer2.offline.j;
import com.google.android.exoplayer2.offline.l;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.m;
import com.google.android.exoplayer2.util.ad;
import com.google.android.exoplayer2.util.k;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.help.AppContext;
import com.telrazo.bookshelf.view_valvivel.video.download.manifest.MainDownloaderFactory;
import com.telrazo.bookshelf.view_valvivel.video.hls.Segment;
import com.telrazo.bookshelf.view_valvivel.video.source.HlsInterceptor;
import com.quaranix.valvivel.cache.MultipleM3u8Downloader;
import com.quaranix.valvivel.utils.GsonFactory;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import tv.danmaku.ijk.media.a.d;

/**
 * Lazily builds the download manager, cache and database provider, and holds them.
 * ExoDownloadService gets its manager from here, so both sides share one instance.
 */
public class VideoDownloadManager {

    private static VideoDownloadManager instance;
    private h downloadManager;
    private com.google.android.exoplayer2.database.a databaseProvider;
    private Cache downloadCache;
    private File actionsDir;

    private VideoDownloadManager() {
    }

    public static VideoDownloadManager getInstance() {
        if (instance == null) {
            instance = new VideoDownloadManager();
        }
        return instance;
    }

    public h getDownloadManager() {
        // initDownloadManager checks again under the lock, so concurrent first calls still build
        // only one manager.
        if (downloadManager == null) {
            initDownloadManager();
        }
        return downloadManager;
    }

    private synchronized void initDownloadManager() {
        if (downloadManager == null) {
            c actionFile = new c(getDatabaseProvider());
            // Older action files are imported into the database-backed index before the manager is
            // created. Entries from tracked_actions are added as completed. An import that fails
            // is logged and skipped.
            upgradeActionFile("actions", actionFile, false);
            upgradeActionFile("tracked_actions", actionFile, true);

            // Downloads use createUpstreamFactory(false), while getCacheDataSourceFactory passes
            // true.
            l downloaderFactory =
                    new l(
                            getCache(),
                            createUpstreamFactory(false));

            downloadManager =
                    new h(
                            AppContext.context,
                            actionFile,
                            new MainDownloaderFactory(downloaderFactory));
        }
    }

    public boolean isDownloaded(String url) {
        g index = getDownloadManager().d();
        // Returns false when there is no index, when no entry exists for the URL, or when the
        // lookup throws IOException.
        if (index == null) return false;
        try {
            e download = index.a(url);
            // 3: completed
            return download != null && download.b == 3;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void startDownload(Context context, String url, BookShelfBean bookShelfBean) {
        // Each control method makes sure the manager exists before it sends the command to the
        // service. It then repeats the command on MultipleM3u8Downloader, using the same URL as
        // the key.
        initDownloadManager();
        Uri uri = Uri.parse(url);
        // The bean travels as the request data and is parsed back in ExoDownloadService to label
        // notifications. The URL is also the request id, which is why isDownloaded looks entries
        // up by URL.
        String json = GsonFactory.createGson().toJson(bookShelfBean);
        byte[] data = ad.c(json);
        DownloadRequest request = new DownloadRequest(url, getContentTypeName(uri), uri,
                Collections.emptyList(), null, data);
        j.b(context, ExoDownloadService.class, request, false);
        MultipleM3u8Downloader.getInstance().start(url);
    }

    public void pauseDownload(Context context, String url) {
        initDownloadManager();
        j.b(context, ExoDownloadService.class, url, 1, false);
        MultipleM3u8Downloader.getInstance().stop(url);
    }

    public void pauseAllDownloads(Context context) {
        initDownloadManager();
        j.b(context, ExoDownloadService.class, null, 1, false);
        MultipleM3u8Downloader.getInstance().stopAll();
    }

    public void removeDownload(Context context, String url) {
        initDownloadManager();
        j.b(context, ExoDownloadService.class, url, false);
        MultipleM3u8Downloader.getInstance().remove(url);
    }

    public void removeAllDownloads(Context context) {
        initDownloadManager();
        j.c(context, ExoDownloadService.class, false);
        MultipleM3u8Downloader.getInstance().stopAll();
    }

    public void resumeAllDownloads() {
        j.d(AppContext.context, ExoDownloadService.class, false);
    }

    /**
     * Any type outside these four throws IllegalStateException. startDownload calls this before
     * reaching the service, so such URLs are never queued.
     */
    private String getContentTypeName(Uri uri) {
        int contentType = ad.a(uri, null);
        switch (contentType) {
            case 0:
                return "dash";
            case 1:
                return "ss";
            case 2:
                return "hls";
            case 3:
                return "progressive";
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }

    }

    public com.google.android.exoplayer2.upstream.g.a getCacheDataSourceFactory() {
        com.google.android.exoplayer2.upstream.g.a upstreamDataSourceFactory =
                new m(AppContext.context, createUpstreamFactory(true));
        // Playback reads through the same cache that downloads write to, so downloaded data can
        // serve playback.
        Cache cache = getCache();
        return createCacheDataSourceFactory(upstreamDataSourceFactory, cache);
    }

    public com.google.android.exoplayer2.upstream.g.a createUpstreamFactory(boolean loadOkHttp) {
        return HlsInterceptor.Companion.createDataSourceFactory(HlsInterceptor.Companion.getHttpClient(), loadOkHttp);
    }

    private void upgradeActionFile(
            String fileName, c actionFile, boolean addNewDownloadsAsCompleted) {
        try {
            com.google.android.exoplayer2.offline.b.a(new File(getActionsDir(), fileName),
                    null,
                    actionFile,
                    true,
                    addNewDownloadsAsCompleted);
        } catch (IOException e) {
            k.b("", "Failed to upgrade action file: " + fileName, e);
        }
    }

    /**
     * Synchronized so the cache directory is opened only once, even when the download and playback
     * paths ask for it at the same time.
     */
    protected synchronized Cache getCache() {
        if (downloadCache == null) {
            downloadCache = d.a(AppContext.context, DownloadDirs.getDownloadDirectory());
        }
        return downloadCache;
    }

    private com.google.android.exoplayer2.database.a getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new com.google.android.exoplayer2.database.b(AppContext.context);
        }
        return databaseProvider;
    }

    /**
     * Legacy action files are looked up in the same directory as the download cache.
     */
    private File getActionsDir() {
        if (actionsDir == null) {
            actionsDir = DownloadDirs.getDownloadDirectory();
        }
        return actionsDir;
    }

    public com.google.android.exoplayer2.upstream.cache.c createCacheDataSourceFactory(
            com.google.android.exoplayer2.upstream.g.a upstreamFactory, Cache cache) {
        FileDataSource.a cacheWriteDataSinkFactory = new FileDataSource.a();
        return new com.google.android.exoplayer2.upstream.cache.c(cache, upstreamFactory,
                cacheWriteDataSinkFactory, null,
                2,
                null);
    }

    public void updatePlaylist(com.google.android.exoplayer2.source.hls.playlist.d playlist,
                               List<Segment> segments) {

    }

}
