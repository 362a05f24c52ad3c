// Stand-in for GSYVideoPlayer's exo2 interface tv.danmaku.ijk.media.exo2.ExoMediaSourceInterceptListener,
// not the library (no registry serves it): the hook through which the app builds a player's media source.
package tv.danmaku.ijk.media.exo2;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.File;

public interface ExoMediaSourceInterceptListener {

    /**
     * The media source for dataSource, or null to let the player build its own.
     */
    MediaSource getMediaSource(String dataSource, boolean preview, boolean cacheEnable, boolean isLooping, File cacheDir);
}
