// Stand-in for GSYVideoPlayer's exo2 module class tv.danmaku.ijk.media.exo2.ExoSourceManager, not the
// library (no registry serves it). Only the members the app calls: the one shared player cache,
// the content type of a url and the media-source hook.
package tv.danmaku.ijk.media.exo2;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class ExoSourceManager {

    private static final long DEFAULT_MAX_SIZE = 512 * 1024 * 1024;

    private static Cache cache;

    private static ExoMediaSourceInterceptListener exoMediaSourceInterceptListener;

    /**
     * The hook asked first for a player's media source (null: none).
     */
    public static void setExoMediaSourceInterceptListener(ExoMediaSourceInterceptListener listener) {
        exoMediaSourceInterceptListener = listener;
    }

    public static ExoMediaSourceInterceptListener getExoMediaSourceInterceptListener() {
        return exoMediaSourceInterceptListener;
    }

    /**
     * The single cache of "exo" under cacheDir (the app cache dir when null), created on the first
     * call. A folder another SimpleCache already holds gives null.
     */
    public static synchronized Cache getCacheSingleInstance(Context context, File cacheDir) {
        String dir = (cacheDir != null ? cacheDir : context.getCacheDir()).getAbsolutePath();
        if (cache == null) {
            File path = new File(dir + File.separator + "exo");
            if (!SimpleCache.isCacheFolderLocked(path)) {
                cache = new SimpleCache(path, new LeastRecentlyUsedCacheEvictor(DEFAULT_MAX_SIZE),
                        new StandaloneDatabaseProvider(context));
            }
        }
        return cache;
    }

    /**
     * C.CONTENT_TYPE_* of the url, from its extension unless overrideExtension is given.
     */
    public static int inferContentType(String fileName, String overrideExtension) {
        return Util.inferContentType(Uri.parse(fileName.toLowerCase()), overrideExtension);
    }
}
