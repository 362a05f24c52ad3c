/*
 * Keeps one lazily built ExoPlayer DownloadManager, its database-backed download index and the
 * cache in the DownloadDirs folder, and shares that cache with playback. Each control call first
 * ensures the manager exists and sends the command to ExoDownloadService through DownloadService
 * intents keyed by URL. It then mirrors the command on MultipleM3u8Downloader. Requests carry the
 * BookShelfBean as JSON so the service can name the book in its notices, and construction installs
 * HlsInterceptor on ExoSourceManager.
 */
package com.telrazo.bookshelf.view_valvivel.video.download;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.help.AppContext;
import com.telrazo.bookshelf.view_valvivel.video.download.manifest.MainDownloaderFactory;
import com.telrazo.bookshelf.view_valvivel.video.hls.Segment;
import com.telrazo.bookshelf.view_valvivel.video.source.HlsInterceptor;
import com.quaranix.valvivel.cache.MultipleM3u8Downloader;
import com.quaranix.valvivel.utils.GsonFactory;

import java.io.File;
import java.io.IOException;
import java.util.List;

import tv.danmaku.ijk.media.exo2.ExoSourceManager;

public class VideoDownloadManager {

    /**
     * Created on the first getInstance call, which is also when the interceptor gets installed.
     */
    private static VideoDownloadManager instance;
    /**
     * Null until initDownloadManager runs, which getDownloadManager and every control method
     * trigger.
     */
    private DownloadManager downloadManager;
    private DatabaseProvider databaseProvider;
    /**
     * Fetched once and reused by both the downloader and the playback factories, so playback reads
     * what downloads wrote.
     */
    private Cache downloadCache;

    private VideoDownloadManager() {
        // HLS playback goes through HlsInterceptor: this cache, the local proxy and the m3u8 downloader.
        ExoSourceManager.setExoMediaSourceInterceptListener(new HlsInterceptor());
    }

    public static VideoDownloadManager getInstance() {
        if (instance == null) {
            instance = new VideoDownloadManager();
        }
        return instance;
    }

    public DownloadManager getDownloadManager() {
        // The check outside the lock skips locking once the manager is built; initDownloadManager
        // checks again while holding it.
        if (downloadManager == null) {
            initDownloadManager();
        }
        return downloadManager;
    }

    private synchronized void initDownloadManager() {
        if (downloadManager == null) {
            // Persists each download's state in the database so the queue outlives the process.
            DefaultDownloadIndex actionFile = new DefaultDownloadIndex(getDatabaseProvider());

            // Downloaders read and write through the shared cache; their upstream is built with
            // loadOkHttp false, while playback passes true.
            CacheDataSource.Factory downloaderFactory =
                    new CacheDataSource.Factory()
                            .setCache(getCache())
                            .setUpstreamDataSourceFactory(createUpstreamFactory(false));

            downloadManager =
                    new DownloadManager(
                            AppContext.context,
                            actionFile,
                            new MainDownloaderFactory(downloaderFactory));
        }
    }

    public boolean isDownloaded(String url) {
        DownloadIndex index = getDownloadManager().getDownloadIndex();
        if (index == null) return false;
        try {
            // The request id is the URL itself (see startDownload), so the URL is the lookup key.
            // Queued, downloading, stopped and failed entries all give false, as does a read
            // error.
            Download download = index.getDownload(url);
            return download != null && download.state == Download.STATE_COMPLETED;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void startDownload(Context context, String url, BookShelfBean bookShelfBean) {
        // Builds the manager if needed before any intent is sent; the service fetches this same
        // instance.
        initDownloadManager();
        Uri uri = Uri.parse(url);
        // The bean is serialized whole, and ExoDownloadService parses it back from request.data on
        // every state change.
        String json = GsonFactory.createGson().toJson(bookShelfBean);
        byte[] data = Util.getUtf8Bytes(json);
        // The URL is both request id and URI, so pause and remove address the download by the same
        // string. getContentTypeName runs while the request is built, before anything is sent.
        DownloadRequest request = new DownloadRequest.Builder(url, uri)
                .setMimeType(getContentTypeName(uri)).setData(data).build();
        // foreground false starts the service without asking for foreground mode.
        DownloadService.sendAddDownload(context, ExoDownloadService.class, request, false);
        // The m3u8 downloader is started for every URL, after the ExoPlayer request is queued.
        MultipleM3u8Downloader.getInstance().startDownloader(url);
    }

    public void pauseDownload(Context context, String url) {
        initDownloadManager();
        // Stop reason 1 is non-zero, so this download stays stopped until its stop reason is set
        // back to STOP_REASON_NONE.
        DownloadService.sendSetStopReason(context, ExoDownloadService.class, url, 1, false);
        MultipleM3u8Downloader.getInstance().pauseDownloader(url);
    }

    public void pauseAllDownloads(Context context) {
        initDownloadManager();
        // A null id applies stop reason 1 to every download in the index.
        DownloadService.sendSetStopReason(context, ExoDownloadService.class, null, 1, false);
        MultipleM3u8Downloader.getInstance().pauseAllDownloaders();
    }

    public void removeDownload(Context context, String url) {
        initDownloadManager();
        // Removing drops the download from the index and deletes its downloaded data.
        DownloadService.sendRemoveDownload(context, ExoDownloadService.class, url, false);
        MultipleM3u8Downloader.getInstance().cancelDownloader(url);
    }

    public void removeAllDownloads(Context context) {
        initDownloadManager();
        DownloadService.sendRemoveAllDownloads(context, ExoDownloadService.class, false);
        // pauseAllDownloaders cancels every m3u8 downloader and drops it: the removal there.
        MultipleM3u8Downloader.getInstance().pauseAllDownloaders();
    }

    public void resumeAllDownloads() {
        initDownloadManager();
        // Nothing to mirror: MultipleM3u8Downloader keeps no paused downloaders (pausing all drops
        // them).
        DownloadService.sendResumeDownloads(AppContext.context, ExoDownloadService.class, false);
    }

    /**
     * The request's MIME type (null: a progressive file). Any type outside these four throws
     * IllegalStateException. startDownload calls this before reaching the service, so such URLs
     * are never queued.
     */
    private String getContentTypeName(Uri uri) {
        int contentType = Util.inferContentType(uri);
        // Inference goes by the URI path, e.g. ".../index.m3u8" gives CONTENT_TYPE_HLS and so
        // APPLICATION_M3U8, while ".../video.mp4" gives CONTENT_TYPE_OTHER and so null.
        switch (contentType) {
            case C.CONTENT_TYPE_DASH:
                return MimeTypes.APPLICATION_MPD;
            case C.CONTENT_TYPE_SS:
                return MimeTypes.APPLICATION_SS;
            case C.CONTENT_TYPE_HLS:
                return MimeTypes.APPLICATION_M3U8;
            case C.CONTENT_TYPE_OTHER:
                return null;
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }

    }

    public DataSource.Factory getCacheDataSourceFactory() {
        // DefaultDataSource sends http(s) URIs to the upstream from createUpstreamFactory(true)
        // and serves file, asset and content URIs itself.
        DataSource.Factory upstreamDataSourceFactory =
                new DefaultDataSource.Factory(AppContext.context, createUpstreamFactory(true));
        Cache cache = getCache();
        // Reads the same cache the downloader fills, so a completed download plays from disk.
        return createCacheDataSourceFactory(upstreamDataSourceFactory, cache);
    }

    public DataSource.Factory createUpstreamFactory(boolean loadOkHttp) {
        // Each call asks HlsInterceptor.PlayerFactory for a bandwidth meter and a data source
        // factory, passing loadOkHttp through unchanged.
        return HlsInterceptor.PlayerFactory.createDataSourceFactory(HlsInterceptor.PlayerFactory.createBandwidthMeter(), loadOkHttp);
    }

    protected synchronized Cache getCache() {
        // Synchronized so the download manager and the playback factories end up with one Cache
        // for the DownloadDirs folder.
        if (downloadCache == null) {
            downloadCache = ExoSourceManager.getCacheSingleInstance(AppContext.context, DownloadDirs.getDownloadDirectory());
        }
        return downloadCache;
    }

    private DatabaseProvider getDatabaseProvider() {
        // Only initDownloadManager calls this, and it does so while holding its lock.
        if (databaseProvider == null) {
            databaseProvider = new StandaloneDatabaseProvider(AppContext.context);
        }
        return databaseProvider;
    }

    /**
     * Reads the cache through files and the network through upstreamFactory; playback does not
     * write into the cache (no sink), and a cache error falls back to the network.
     */
    public CacheDataSource.Factory createCacheDataSourceFactory(
            DataSource.Factory upstreamFactory, Cache cache) {
        FileDataSource.Factory cacheReadDataSourceFactory = new FileDataSource.Factory();
        return new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheReadDataSourceFactory(cacheReadDataSourceFactory)
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

    public void updatePlaylist(HlsMultivariantPlaylist playlist,
                               List<Segment> segments) {

    }

}
