package com.telrazo.bookshelf.view_valvivel.video.okhttp;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.y;

import okhttp3.d;
import okhttp3.e;

/**
 * A {@link HttpDataSource.a} that creates {@link OkHttpDataSource} instances.
 */
public final class OkHttpDataSourceFactory extends HttpDataSource.a {

    private final e.a callFactory;
    private final String userAgent;

    private final y transferListener;
    private final d cacheControl;

    /**
     * Defaults to false. It is copied into each source at creation, so changing it affects only
     * sources created afterwards.
     */
    private boolean keepPostFor302;

    /**
     * @param userAgent The User-Agent string that should be used.
     */
    public OkHttpDataSourceFactory(e.a callFactory, String userAgent, y transferListener) {
        // Delegates with a null cache control.
        this(callFactory, userAgent, transferListener, null);
    }

    /**
     * @param userAgent The User-Agent string that should be used.
     */
    public OkHttpDataSourceFactory(e.a callFactory, String userAgent, y transferListener,
                                   d cacheControl) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.transferListener = transferListener;
        this.cacheControl = cacheControl;
    }

    protected OkHttpDataSource createDataSource(HttpDataSource.c requestProperties) {
        OkHttpDataSource dataSource = new OkHttpDataSource(callFactory, userAgent, cacheControl,
                requestProperties);
        // A null listener is allowed and is then not registered.
        if (transferListener != null) {
            dataSource.a(transferListener);
        }
        dataSource.setKeepPostFor302(keepPostFor302);
        return dataSource;
    }

    @Override
    protected HttpDataSource b(HttpDataSource.c defaultRequestProperties) {
        return createDataSource(defaultRequestProperties);
    }

    public void setKeepPostFor302(boolean keepPostFor302) {
        this.keepPostFor302 = keepPostFor302;
    }

}
