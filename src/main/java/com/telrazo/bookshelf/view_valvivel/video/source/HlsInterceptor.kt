/*
 * Supplies ExoPlayer media sources through the ExoMediaSourceInterceptListener hook, and only HLS
 * URLs get a source. That source reads through the download manager's cache, sends .ts segment
 * requests to a local proxy, and hands each refreshed playlist to MultipleM3u8Downloader. The
 * companion object builds a separate network stack: a bandwidth meter that logs its samples, and
 * data source factories backed by an OkHttp client. That client has 30-second timeouts, follows
 * redirects, and uses a TLS socket factory built on the platform's default trust manager when one
 * is available.
 */
package com.telrazo.bookshelf.view_valvivel.video.source

import android.net.Uri
import android.os.Handler
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.WrappingMediaSource
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.ResolvingDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.util.Util
import com.telrazo.bookshelf.help.AppContext
import com.telrazo.bookshelf.view_valvivel.video.okhttp.OkHttpDataSourceFactory
import com.telrazo.bookshelf.view_valvivel.video.download.VideoDownloadManager
import com.telrazo.bookshelf.view_valvivel.video.hls.HlsManifestBuilder
import com.quaranix.valvivel.cache.LocalProxyServer
import com.quaranix.valvivel.cache.MultipleM3u8Downloader
import java.io.File
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import timber.log.Timber
import tv.danmaku.ijk.media.exo2.ExoMediaSourceInterceptListener
import tv.danmaku.ijk.media.exo2.ExoSourceManager

class HlsInterceptor : ExoMediaSourceInterceptListener {
    /**
     * preview, cacheEnable, isLooping and cacheDir are ignored here; the choice rests only on the
     * content type inferred from url.
     */
    override fun getMediaSource(url: String?, preview: Boolean, cacheEnable: Boolean, isLooping: Boolean, cacheDir: File?): MediaSource? {
        val uri = Uri.parse(url)
        val type = ExoSourceManager.inferContentType(url, null)
        if (type == C.CONTENT_TYPE_HLS) {
            // The HLS source reads through the download manager's cache data source factory; segments
            // (.ts) not downloaded (cached under their own url) through the local proxy, which serves
            // what MultipleM3u8Downloader fetched.
            LocalProxyServer.start()
            // Non-.ts paths, such as playlists, keep their spec, and so does a URI with no path,
            // because the null check fails. A .ts segment at .../seg1.ts is fetched via the proxy
            // URL but keeps its cache key, which defaults to the original URL. Its cache entry
            // therefore does not depend on the proxy address.
            val segments = ResolvingDataSource.Factory(VideoDownloadManager.getInstance().cacheDataSourceFactory) { spec ->
                if (spec.uri.path?.endsWith(".ts") != true) spec
                else spec.buildUpon().setUri(LocalProxyServer.getProxyUrl(spec.uri.toString())).setKey(spec.key ?: spec.uri.toString()).build()
            }
            // Chunkless preparation lets the source prepare from the playlist alone, without first
            // loading a media segment.
            val hls = HlsMediaSource.Factory(segments)
                    .setAllowChunklessPreparation(true).createMediaSource(MediaItem.fromUri(uri))
            // Each playlist read hands its segments to the m3u8 downloader.
            return object : WrappingMediaSource(hls) {
                // Runs each time the wrapped HLS source publishes a new timeline, for example on a
                // playlist refresh. super is called so the timeline still reaches the player.
                override fun onChildSourceInfoRefreshed(newTimeline: Timeline) {
                    super.onChildSourceInfoRefreshed(newTimeline)
                    // Only window 0 is read. If its manifest is not an HlsManifest, the safe cast
                    // gives null, and that null is still passed to HlsManifestBuilder.
                    val manifest = newTimeline.getWindow(0, Timeline.Window()).manifest as? HlsManifest
                    MultipleM3u8Downloader.getInstance().startDownload(HlsManifestBuilder.buildManifest(manifest))
                }
            }
        }
        // Every other type gets null.
        return null
    }

    companion object PlayerFactory {

        var TAG = "HLSMediaSourceIntercept"

        /**
         * The outer DefaultDataSource.Factory serves local file, asset and content URIs itself and
         * passes network URIs down to the OkHttp-based factory. The meter is attached as transfer
         * listener at this level too.
         */
        fun createDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter, keepPostFor302Redirects: Boolean): DataSource.Factory {
            return DefaultDataSource.Factory(AppContext.context, createHttpDataSourceFactory(bandwidthMeter, keepPostFor302Redirects))
                    .setTransferListener(bandwidthMeter)
        }

        /**
         * Each call builds a new meter and registers the shared BandwidthLogger. Handler() binds
         * to the calling thread's Looper, so this must run on a thread that has one.
         */
        fun createBandwidthMeter(): DefaultBandwidthMeter {
            val bandwdithAnalyze = BandwidthLogger
            return DefaultBandwidthMeter.Builder(AppContext.context)
                    .build().apply {
                        addEventListener(Handler(), bandwdithAnalyze)
                    }

        }

        private fun createHttpDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter, keepPostFor302Redirects: Boolean): DataSource.Factory {
            return DefaultDataSource.Factory(
                    AppContext.context,
                    createOkHttpDataSource(createHttpClientBuilder().build(), bandwidthMeter, keepPostFor302Redirects))
        }

        private fun createOkHttpDataSource(okHttpClient: OkHttpClient, bandwidthMeter: TransferListener, keepPostFor302Redirects: Boolean): OkHttpDataSourceFactory {
            // The http.agent system property, or "android" when it is unset, is passed to
            // Util.getUserAgent as the application name.
            return OkHttpDataSourceFactory(okHttpClient, Util.getUserAgent(AppContext.context, System.getProperty("http.agent") ?: "android"), bandwidthMeter).apply {
                setKeepPostFor302(keepPostFor302Redirects)
            }
        }

        private fun createHttpClientBuilder(): OkHttpClient.Builder {
            return OkHttpClient.Builder().apply {
                connectTimeout(30, TimeUnit.SECONDS)
                readTimeout(30, TimeUnit.SECONDS)
                writeTimeout(30, TimeUnit.SECONDS)
                // OkHttp itself follows both ordinary redirects and redirects between HTTP and
                // HTTPS.
                followRedirects(true)
                followSslRedirects(true)
                // If no trust manager can be built, or the socket factory returns null, the
                // builder keeps OkHttp's default TLS setup.
                val trustManager = try { createTrustManager() } catch (e: Exception) { null }
                if (trustManager != null) {
                    createSslSocketFactory(trustManager)?.let { sslSocketFactory(it, trustManager) }
                }
            }
        }

        /**
         * Any failure to set up the TLS context yields null instead of throwing.
         */
        private fun createSslSocketFactory(trustManager: X509TrustManager): SSLSocketFactory? {
            return try {
                val trustManagers = arrayOf<TrustManager>(trustManager)
                val tlsContext = SSLContext.getInstance("TLS").apply {
                    // Null key managers mean no client certificate is offered, and a null
                    // SecureRandom selects the default source.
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
            // first() throws when the platform offers no X509TrustManager; createHttpClientBuilder
            // catches that.
            return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
        }

        private object BandwidthLogger : BandwidthMeter.EventListener {
            override fun onBandwidthSample(elapsedMs: Int, bytesTransferred: Long, bitrateEstimate: Long) {
                // Logged at debug level for each sample the meter reports, on the thread of the
                // Handler given in createBandwidthMeter.
                Timber.d("elapsedMs = [" + elapsedMs + "], bytesTransferred = [" + bytesTransferred + "], bitrateEstimate = [" + bitrateEstimate + "]")
            }
        }
    }

}
