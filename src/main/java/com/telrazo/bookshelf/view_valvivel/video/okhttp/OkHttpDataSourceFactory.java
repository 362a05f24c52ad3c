/*
 * Builds an OkHttpDataSource each time ExoPlayer asks this factory for a source. The base class
 * supplies its default request properties and calls createDataSourceInternal. Every source gets
 * the same call factory, user agent and cache control, the transfer listener when one was given,
 * and the keepPostFor302 value current at creation time.
 */
package com.telrazo.bookshelf.view_valvivel.video.okhttp;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.CacheControl;
import okhttp3.Call;

/**
 * A {@link HttpDataSource.BaseFactory} that creates {@link OkHttpDataSource} instances.
 */
public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final Call.Factory callFactory;
    private final String userAgent;

    private final TransferListener transferListener;
    private final CacheControl cacheControl;

    /**
     * False by default and copied into each source as it is created, so changing it affects only
     * sources made afterwards.
     */
    private boolean keepPostFor302;

    /**
     * @param userAgent The User-Agent string that should be used.
     */
    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener transferListener) {
        // Delegates with a null CacheControl.
        this(callFactory, userAgent, transferListener, null);
    }

    /**
     * @param userAgent The User-Agent string that should be used.
     */
    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener transferListener,
                                   CacheControl cacheControl) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.transferListener = transferListener;
        this.cacheControl = cacheControl;
    }

    protected OkHttpDataSource createDataSource(HttpDataSource.RequestProperties requestProperties) {
        OkHttpDataSource dataSource = new OkHttpDataSource(callFactory, userAgent, cacheControl,
                requestProperties);
        // A null listener is simply not attached.
        if (transferListener != null) {
            dataSource.addTransferListener(transferListener);
        }
        dataSource.setKeepPostFor302(keepPostFor302);
        return dataSource;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        return createDataSource(defaultRequestProperties);
    }

    public void setKeepPostFor302(boolean keepPostFor302) {
        this.keepPostFor302 = keepPostFor302;
    }

}
