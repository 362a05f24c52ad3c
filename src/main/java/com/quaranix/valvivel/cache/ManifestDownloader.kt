/*
 * Downloads an HLS manifest's segments into the proxy cache, with pause, resume and restart from a
 * seek position. Each restart cancels the current run, builds a fresh downloader and hands a
 * SegmentDownloadTask to the AsyncTask executor. The task records which manifest owns each segment
 * url, queues missing files and starts the downloader's timer unless cancel ran first.
 */
package com.quaranix.valvivel.cache

import android.os.AsyncTask
import logging.core.Logger
import com.telrazo.bookshelf.view_valvivel.video.hls.StreamManifest
import java.io.File
import java.util.concurrent.CountDownLatch

class ManifestDownloader(private val innerListener: Downloader.DownloadListener, private val namespace: String, private val type: Int) {

    private var downloader: Downloader? = null
    /**
     * Kept so restartDownload(seekPosition) can rerun the last manifest; null until a manifest is
     * given.
     */
    private var manifest: StreamManifest? = null
    private var segmentTask: SegmentDownloadTask? = null

    fun restartDownload(seekPosition: Long) {
        manifest?.let {
            restartDownload(it, seekPosition)
        }
    }

    fun restartDownload(simpleManifest: StreamManifest, seekPosition: Long = 0) {
        cancel()
        downloader = createDownloader(namespace, type)
        this.manifest = simpleManifest
        val task = SegmentDownloadTask(downloader, simpleManifest, seekPosition)
        segmentTask = task
        AsyncTask.execute(task)
    }

    private fun createDownloader(namespace: String, type: Int): Downloader {
        return ThreadedDownloader()
                .configure(ThreadedDownloader.buildParams(type))
                .also {
                    it.addListener(innerListener)
                }
    }

    fun pause() {
        downloader?.pause()
    }

    fun resume() {
        downloader?.resume()
    }

    fun cancel() {
        // Sets the flag under the task's own monitor, the one run() holds around startTimer, so
        // once cancel returns the task cannot start the timer.
        segmentTask?.let { synchronized(it) { it.cancelled = true } }
        segmentTask = null
        downloader?.stop()
        downloader=null
    }

    fun destroy() {
        downloader?.reset()
    }

    class SegmentDownloadTask(private val downloader: Downloader?, private val manifest: StreamManifest, private val seekPosition: Long) : Runnable {
        internal var cancelled = false

        override fun run() {
            val segments = manifest.segments
            if (segments != null && segments.isNotEmpty()) {
                val m3u8 = manifest.baseUrl
                val taskId = MultipleM3u8Downloader.getOrCreateTaskId(m3u8)
                // A fresh latch for this run under the manifest's task id; serve replaces it again
                // when it waits.
                MultipleM3u8Downloader.getLatches()[taskId] = CountDownLatch(1)
                LocalProxyServer.ensureDir(m3u8)

                segments.forEach { (_, currentList) ->
                    if (downloader != null) {
                        Logger.log("size:${currentList.size}")
                        currentList.forEachIndexed { index, currentSegment ->
                            // remember which manifest this segment url belongs to
                            MultipleM3u8Downloader.getInstance().putM3u8Url(currentSegment.url, m3u8)

                            //if need seek offset add,seek startTime less seekPosition continue
                            var hasNextSegment = false
                            // Skips a segment whose successor still starts before seekPosition, so
                            // fetching begins at the segment containing it: with starts 0, 10 and
                            // 20 and seek 15, index 0 is skipped and 1 and 2 are fetched.
                            if (index + 1 < currentList.size) {
                                if (currentList[index + 1].relativeStartTimeUs < seekPosition) {
                                    hasNextSegment = true
                                }
                            }
                            //check exist and download
                            if (!hasNextSegment) {
                                val source = LocalProxyServer.buildLocalPath(m3u8, currentSegment.url)
                                val target = File(source)
                                // Files cached by an earlier run are not fetched again.
                                if (!target.exists()) {
                                    downloader.start(currentSegment.url, source, taskId, index, m3u8)
                                }
                            }
                        }
                    }
                }
                synchronized(this) {
                    if (!cancelled) downloader?.startTimer()
                }
            }
        }
    }
}
