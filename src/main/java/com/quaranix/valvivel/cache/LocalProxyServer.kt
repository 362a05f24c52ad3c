/*
 * Runs a loopback HTTP server that serves cached video segments from disk and otherwise redirects
 * the player to the segment's original url. The companion object holds one shared server, its base
 * url and a memo of manifest url hashes. getProxyUrl rewrites a segment url into a local url whose
 * path is that url's hash. serve maps the path back to a file under a folder named after the hash
 * of the owning manifest url, which it looks up in MultipleM3u8Downloader. For a missing .ts
 * segment, serve blocks on a latch shared with the download side for up to 20 seconds before it
 * decides.
 */
package com.quaranix.valvivel.cache

import logging.core.Logger
import com.telrazo.bookshelf.b.AppPaths
import com.telrazo.bookshelf.utils.MD5Utils
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Response
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class LocalProxyServer(port: Int) : NanoHTTPD("127.0.0.1", port) {
    companion object PathHelper {
        /**
         * Overwritten by the init block below from port; changing port later does not update it.
         */
        var baseUrl: String = "http://127.0.0.1:8686/"
        var port: Int = 8686
        var instance: LocalProxyServer? = null
        /**
         * Memoizes the strToMd5By16 key of each manifest url so it is hashed once; the map is
         * concurrent because request threads and download threads both read and fill it.
         */
        val md5Cache: MutableMap<String, String> = ConcurrentHashMap()

        init {
            baseUrl = "http://127.0.0.1:$port/"
        }

        /**
         * Creates the server on the first call and starts it whenever it is not alive, then makes
         * sure the cache base folder exists; mkdir creates only the last folder level.
         */
        fun start() {
            if (instance == null) {
                instance = LocalProxyServer(port)
            }
            if (!instance!!.isAlive) instance!!.start()

            val f = File(AppPaths.basePath)
            if (!f.exists()) {
                f.mkdir()
            }

        }

        /**
         * Returns false when the server is down and starts it as a side effect, so that one caller
         * falls back to the original url.
         */
        private fun isServerRunning(): Boolean {
            return if (instance?.isAlive == true) {
                true
            } else {
                start()
                false
            }
        }

        fun getCacheKey(m3u8Url: String?): String {
            if (m3u8Url == null) {
                // A null url maps to this fixed key, so all segments without a known manifest
                // share one folder.
                return "m3u8Md5"
            }
            return md5Cache[m3u8Url] ?: let {
                MD5Utils.strToMd5By16(m3u8Url).apply {
                    md5Cache[m3u8Url] = this
                }
            }
        }

        fun buildLocalPath(m3u8: String?, originUrl: String): String {
            val serverKey = getCacheKey(m3u8)
            // The path is base folder + manifest key + separator + segment url hash; serve
            // rebuilds the same path from the request path, so both must keep this layout.
            return AppPaths.basePath + serverKey + File.separator + MD5Utils.strToMd5By16(originUrl)
        }

        fun ensureDir(m3u8: String?) {
            val serverKey = getCacheKey(m3u8)
            val sourceKey = File(AppPaths.basePath + serverKey)
            if (!sourceKey.exists()) {
                sourceKey.mkdir()
            }
        }

        /**
         * With localUrl empty this yields the manifest folder itself, which serve uses as the
         * containment base.
         */
        fun resolveLocalPath(proxyUrl: String?, localUrl: String): String {
            val m3u8Url = MultipleM3u8Downloader.getInstance().getM3u8Url(proxyUrl ?: "m3u8")
            return AppPaths.basePath + getCacheKey(m3u8Url) + File.separator + localUrl
        }

        fun getProxyUrl(originUrl: String): String {
            if (isServerRunning()) {
                // For an origin ending in a.ts this gives baseUrl + hash + ?originUrl= + the
                // URL-encoded origin, so serve gets both the file name and the fallback address.
                return LocalProxyServer.baseUrl + MD5Utils.strToMd5By16(originUrl) + "?originUrl=" + URLEncoder.encode(originUrl, "UTF-8")
            }
            return originUrl
        }
    }

    override fun serve(session: IHTTPSession?): Response {
        // The path is "/<md5 of the segment url>", the name the segment is stored under.
        val proxyUrl = session?.uri?.removePrefix("/")

        // Starts as a redirect; the branches below either replace it with a 200 or 404, or only
        // add the Location header.
        var response = NanoHTTPD.newFixedLengthResponse(Response.Status.REDIRECT, "video/mpeg", "redirect online url")
        var file: File? = null
        val originUrl = session!!.parameters["originUrl"]?.get(0)
        if (!proxyUrl.isNullOrEmpty()) {
            val path = resolveLocalPath(originUrl, proxyUrl)
            val candidate = File(path)
            // Paths such as ../.. that resolve outside the manifest folder leave file null, so the
            // request takes the wait or redirect path.
            if (isWithin(candidate, File(resolveLocalPath(originUrl, "")))) {
                file = candidate
            }
        }

        if (file?.exists() == true) {
            try {
                val fis = FileInputStream(file)
                response = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "video/mpeg", fis, fis.available().toLong())
                Logger.log("200:" + proxyUrl)
            } catch (e: FileNotFoundException) {
                // The file can vanish between exists() and opening it; the player is then sent to
                // the origin.
                response.addHeader("Location", originUrl)
                Logger.log("301:" + originUrl)
                e.printStackTrace()
            }
        } else {
            if (originUrl != null) {
                // Only .ts segments wait for the downloader; any other url is redirected at once.
                if (originUrl.endsWith(".ts")) {
                    val m3u8 = MultipleM3u8Downloader.getInstance().getM3u8Url(originUrl)
                    if (m3u8 != null) {
                        val taskId = MultipleM3u8Downloader.getOrCreateTaskId(m3u8)
                        Logger.log("await:" + originUrl + "," + m3u8 + MultipleM3u8Downloader.getLatches()[taskId] + "," + Thread.currentThread())
                        // The wait blocks this request thread; after release or timeout the file
                        // check below chooses between serving and redirecting. The latch is set
                        // before the url that releases it, and the file is looked for again after
                        // both, so a download that finished since the first look is not waited for.
                        MultipleM3u8Downloader.getLatches()[taskId] = CountDownLatch(1)
                        MultipleM3u8Downloader.getTaskUrls()[taskId] = originUrl
                        // wait up to 20 seconds for the segment download to finish
                        if (file?.exists() != true) MultipleM3u8Downloader.getLatches()[taskId]?.await(20L, TimeUnit.SECONDS)
                    }
                    if (file?.exists() == true) {
                        val fis = FileInputStream(file)
                        response = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "video/mpeg", fis, fis.available().toLong())
                        Logger.log("200:" + originUrl)
                    } else {
                        response.addHeader("Location", originUrl)
                        Logger.log("301:" + originUrl)
                    }

                } else {
                    response.addHeader("Location", originUrl)
                    Logger.log("301:" + originUrl)
                }
            } else {
                // Without originUrl there is nowhere to redirect, so the answer is 404.
                response = NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "video/mpeg", "find originUrl error")
                Logger.log("404:" + proxyUrl)
            }
        }
        return response
    }

    /**
     * Canonical paths resolve .. and links; the appended separator keeps a sibling such as
     * cache/ab from passing for base cache/a, and an IOException counts as outside.
     */
    private fun isWithin(target: File, base: File): Boolean {
        return try {
            val basePath = base.canonicalPath
            val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
            target.canonicalPath.startsWith(prefix)
        } catch (e: IOException) {
            false
        }
    }
}
