// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.GSYVideoManager, not the library (no registry
// serves it), written from the app's calls. Like the library it holds the one media player of the app
// and tells the player view that uses it what happens; here the media player is an ExoPlayer.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.view.SurfaceView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.video.VideoSize;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.File;

import tv.danmaku.ijk.media.exo2.ExoMediaSourceInterceptListener;
import tv.danmaku.ijk.media.exo2.ExoSourceManager;

public class GSYVideoManager {

    private static GSYVideoManager videoManager;

    private ExoPlayer player;
    private StandardGSYVideoPlayer listener;
    private boolean prepared;

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    /**
     * Stops and releases whatever plays.
     */
    public static void releaseAllVideos() {
        if (videoManager != null) {
            videoManager.releaseMediaPlayer();
        }
    }

    /**
     * Starts loading url for the view, which gets onPrepared, onAutoCompletion, onError and
     * onVideoSizeChanged. The source comes from the registered interceptor when it gives one, else
     * the url is read (through the shared player cache when cacheWithPlay).
     */
    public void prepare(StandardGSYVideoPlayer view, String url, boolean cacheWithPlay, File cachePath) {
        releaseMediaPlayer();
        listener = view;
        prepared = false;
        Context context = view.getContext().getApplicationContext();
        player = new ExoPlayer.Builder(context).build();
        MediaSource source = null;
        ExoMediaSourceInterceptListener interceptor = ExoSourceManager.getExoMediaSourceInterceptListener();
        if (interceptor != null) {
            source = interceptor.getMediaSource(url, false, cacheWithPlay, false, cachePath);
        }
        if (source == null) {
            DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context);
            Cache cache = cacheWithPlay ? ExoSourceManager.getCacheSingleInstance(context, cachePath) : null;
            if (cache != null) {
                dataSourceFactory = new CacheDataSource.Factory().setCache(cache)
                        .setUpstreamDataSourceFactory(dataSourceFactory)
                        .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
            }
            source = new DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(MediaItem.fromUri(url));
        }
        final ExoPlayer current = player;
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (player != current || listener == null) {
                    return;
                }
                if (state == Player.STATE_READY && !prepared) {
                    prepared = true;
                    listener.onPrepared();
                } else if (state == Player.STATE_ENDED) {
                    listener.onAutoCompletion();
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                if (player == current && listener != null) {
                    listener.onError(error.errorCode);
                }
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                if (player == current && listener != null) {
                    listener.onVideoSizeChanged(videoSize.width, videoSize.height);
                }
            }
        });
        SurfaceView surface = view.getSurfaceView();
        if (surface != null) {
            player.setVideoSurfaceView(surface);
        }
        player.setMediaSource(source);
        player.setPlayWhenReady(true);
        player.prepare();
    }

    public void start() {
        if (player != null) {
            player.play();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void seekTo(long positionMs) {
        if (player != null) {
            player.seekTo(positionMs);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Position in ms, 0 when nothing plays.
     */
    public int getCurrentPosition() {
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    /**
     * Duration in ms, 0 while unknown.
     */
    public int getDuration() {
        if (player == null || player.getDuration() == C.TIME_UNSET) {
            return 0;
        }
        return (int) player.getDuration();
    }

    /**
     * Releases the media player; the view that used it gets nothing more.
     */
    public void releaseMediaPlayer() {
        if (player != null) {
            ExoPlayer old = player;
            player = null;
            old.release();
        }
        listener = null;
        prepared = false;
    }

    public StandardGSYVideoPlayer getListener() {
        return listener;
    }
}
