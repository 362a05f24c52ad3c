package com.telrazo.bookshelf.view_valvivel.video.source

import android.net.Uri
import android.os.Handler
import b.a.a_2
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.n
import com.google.android.exoplayer2.upstream.c
import com.google.android.exoplayer2.upstream.m
import com.google.android.exoplayer2.upstream.y
import com.google.android.exoplayer2.util.ad
import com.telrazo.bookshelf.help.AppContext
import com.telrazo.bookshelf.view_valvivel.video.okhttp.OkHttpDataSourceFactory
import com.telrazo.bookshelf.view_valvivel.video.download.DownloadManager
import java.io.File
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.aa
import tv.danmaku.ijk.media.a.b_2
import tv.danmaku.ijk.media.a.d

class HlsInterceptor : b_2 {
    /**
     * Only the url decides the result; the other parameters are not read here.
     */
    override fun a(url: String?, overrideExtension: Boolean, allowChunklessPreparation: Boolean, minLoadableRetryCount: Boolean, file: File?): n? {
        val uri = Uri.parse(url)
        val type = d.a(url, null)
        // type 2 is an HLS stream
        if (type == 2) {
            // The HLS source reads through the download manager's cache data source factory.
            return HlsMediaSource.Factory(DownloadManager.getInstance().cacheDataSourceFactory)
                    .a(true).a(uri)
        }
        // Every type other than 2 gets null.
        return null
    }

    companion object PlayerFactory {

        var TAG = "HLSMediaSourceIntercept"

        /**
         * keepPostFor302Redirects ends up in setKeepPostFor302 on the OkHttp data source factory.
         */
        fun createDataSourceFactory(bandwidthMeter: BandwidthMeter, keepPostFor302Redirects: Boolean): m {
            return m(AppContext.INSTANCE, bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter, keepPostFor302Redirects))
        }

        fun createBandwidthMeter(): BandwidthMeter {
            val bandwdithAnalyze = BandwidthLogger
            return BandwidthMeter.BandwidthMeterBuilder(AppContext.INSTANCE)
                    .build().apply {
                        // Handler() binds to the calling thread's Looper, so this must run on a
                        // thread with a Looper, and the logger's callbacks arrive on that thread.
                        addEventListener(Handler(), bandwdithAnalyze)
                    }

        }

        private fun createHttpDataSourceFactory(bandwidthMeter: BandwidthMeter, keepPostFor302Redirects: Boolean): m {
            return m(
                    AppContext.INSTANCE,
                    createOkHttpDataSource(createHttpClientBuilder().c(), bandwidthMeter, keepPostFor302Redirects))
        }

        private fun createOkHttpDataSource(okHttpClient: aa, bandwidthMeter: y, keepPostFor302Redirects: Boolean): OkHttpDataSourceFactory {
            // Uses the http.agent system property, or "android" when it is unset.
            return OkHttpDataSourceFactory(okHttpClient, ad.a(AppContext.INSTANCE, System.getProperty("http.agent") ?: "android"), bandwidthMeter).apply {
                setKeepPostFor302(keepPostFor302Redirects)
            }
        }

        private fun createHttpClientBuilder(): aa.a_2 {
            return aa.a_2().apply {
                b(30, TimeUnit.SECONDS)
                d(30, TimeUnit.SECONDS)
                c(30, TimeUnit.SECONDS)
                b(true)
                a(true)
                // When no socket factory can be built, the builder keeps its own default.
                createSslSocketFactory()?.let { a(it) }
            }
        }

        /**
         * Any failure, including the lack of an X509 trust manager, yields null instead of
         * throwing.
         */
        private fun createSslSocketFactory(): SSLSocketFactory? {
            return try {
                val trustManagers = arrayOf<TrustManager>(createTrustManager())
                val tlsContext = SSLContext.getInstance("TLS").apply {
                    init(null, trustManagers, null)
                }
                tlsContext.socketFactory
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        // The platform's default trust manager, validating against the system CA store
        private fun createTrustManager(): X509TrustManager {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(null as KeyStore?)
            // first() throws when the platform offers no X509TrustManager; createSslSocketFactory
            // catches that.
            return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
        }

        /**
         * A single shared instance is registered on every meter built by createBandwidthMeter.
         */
        private object BandwidthLogger : c.a_2 {
            override fun b(elapsedMs: Int, bytesTransferred: Long, bitrateEstimate: Long) {
                a_2.a("elapsedMs = [" + elapsedMs + "], bytesTransferred = [" + bytesTransferred + "], bitrateEstimate = [" + bitrateEstimate + "]")
            }
        }
    }

}
