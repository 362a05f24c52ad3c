package com.telrazo.bookshelf.view_valvivel.video.download.manifest;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.Downloader;
import com.google.android.exoplayer2.offline.DownloaderFactory;
import com.google.android.exoplayer2.offline.ProgressiveDownloader;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloader;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.Util;

/**
 * Makes the downloader for a video request: an HLS playlist is downloaded segment by segment
 * (the playlists and every segment go into the cache), any other single file as a whole. Both write
 * into the cache of the given factory.
 */
public class MainDownloaderFactory implements DownloaderFactory {

    private final CacheDataSource.Factory cacheDataSourceFactory;

    public MainDownloaderFactory(CacheDataSource.Factory cacheDataSourceFactory) {
        this.cacheDataSourceFactory = cacheDataSourceFactory;
    }

    /**
     * DASH and SmoothStreaming requests throw IllegalArgumentException: this app has no downloader
     * for them.
     */
    @Override
    public Downloader createDownloader(DownloadRequest request) {
        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(request.uri)
                .setMimeType(request.mimeType)
                .setStreamKeys(request.streamKeys)
                .setCustomCacheKey(request.customCacheKey)
                .build();
        int contentType = Util.inferContentTypeForUriAndMimeType(request.uri, request.mimeType);
        switch (contentType) {
            case C.CONTENT_TYPE_HLS:
                return new HlsDownloader(mediaItem, cacheDataSourceFactory, Runnable::run);
            case C.CONTENT_TYPE_OTHER:
                return new ProgressiveDownloader(mediaItem, cacheDataSourceFactory, Runnable::run);
            default:
                throw new IllegalArgumentException("Unsupported type: " + contentType);
        }
    }
}
