/*
 * Drives manifest downloads through one shared instance and passes on per-file events.
 * startDownload keeps one active ManifestDownloader, created on first use with the inner
 * DownloadCallback, and hands it each new manifest. The callback logs every event and re-posts
 * progress to the progress listeners on the main thread. On finish or error it clears the task's
 * URL entry and releases its latch. The companion holds process-wide maps from manifest URL to
 * task id, from task id to expected URL, and from task id to CountDownLatch, shared by every
 * caller.
 */
package com.quaranix.valvivel.cache

import android.os.Handler
import android.os.Looper
import logging.core.Logger
import com.e.analytics.Statistics
import com.telrazo.bookshelf.MApplication
import com.telrazo.bookshelf.view_valvivel.video.hls.StreamManifest
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 分组下载器
 */
class MultipleM3u8Downloader {

    /**
     * Maps an original URL to its m3u8 URL; entries are only added or overwritten, never removed
     * here.
     */
    private val m3u8Urls = mutableMapOf<String, String>()


    /**
     * Keyed by base m3u8 URL; this class only reads, removes or clears entries and never inserts
     * any.
     */
    private val downloaders = mutableMapOf<String, ManifestDownloader>()


    private var currentDownloader: ManifestDownloader? = null
    /**
     * A CopyOnWriteArrayList lets listeners be added or removed while onProgress iterates over
     * them.
     */
    private val listeners = CopyOnWriteArrayList<DownloadProgressListener>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val downloadCallback = DownloadCallback()

    // 添加m3u8URL映射
    fun putM3u8Url(originUrl: String, m3u8Url: String) {
        m3u8Urls[originUrl] = m3u8Url
    }

    // 获取m3u8URL
    fun getM3u8Url(originUrl: String): String? {
        return m3u8Urls[originUrl]
    }

    /**
     * A null manifest is ignored. The first call creates the downloader and records an analytics
     * event with the manifest type. Later calls cancel the existing downloader's work and reuse
     * the same instance, so one manifest is active at a time.
     */
    fun startDownload(m3u8Url: StreamManifest?) {
        if (m3u8Url != null) {
            if (currentDownloader == null) {
                Statistics.recordEventValue(MApplication.getInstance(), "video_manifest_success", m3u8Url.type)
                currentDownloader = ManifestDownloader(downloadCallback, playerName, 2)
            } else
                currentDownloader?.cancel()
            currentDownloader?.restartDownload(m3u8Url)
        }
    }


    /**
     * Does nothing if no manifest download has started or after stopCurrent.
     */
    fun restartDownload(seekPosition: Long) {
        currentDownloader?.restartDownload(seekPosition)
    }

    /**
     * Cancels, destroys and drops the downloader, so the next startDownload creates a fresh one
     * and records the analytics event again.
     */
    fun stopCurrent() {
        currentDownloader?.cancel()
        currentDownloader?.destroy()
        currentDownloader = null
    }

    fun pauseDownloader(baseM3u8Url: String) {
        downloaders[baseM3u8Url]?.pause()
    }

    fun startDownloader(baseM3u8Url: String) {
        downloaders[baseM3u8Url]?.resume()
    }

    fun cancelDownloader(baseM3u8Url: String) {
        downloaders[baseM3u8Url]?.cancel()
        downloaders.remove(baseM3u8Url)
    }

    /**
     * Cancels every downloader in the map and then empties it, so later startDownloader calls for
     * those URLs find nothing to resume.
     */
    fun pauseAllDownloaders() {
        downloaders.forEach { downloader ->
            downloader.value.cancel()
        }
        downloaders.clear()
    }

    // 添加进度监听
    fun addProgressListener(listener: DownloadProgressListener) {
        listeners.add(listener)
    }

    // 移除进度监听
    fun removeProgressListener(listener: DownloadProgressListener) {
        listeners.remove(listener)
    }

    // 下载回调
    inner class DownloadCallback : Downloader.DownloadListener {
        override fun onStart(downloadTask: Downloader.DownloadTask) {
            Logger.tag("MultipleM3u8Downloader").log("开始下载${downloadTask.url}")
        }

        override fun onProgress(taskId: Long, downloaded: Long, total: Long) {
            Logger.tag("MultipleM3u8Downloader").log("onGroupProgress,progress:$downloaded-$total")
            // A task id unknown to taskIds yields null, and the progress is dropped without
            // notifying anyone.
            val m3u8Url = getUrlForTaskId(taskId)
            if (m3u8Url != null) {
                // 循环通知监听器
                listeners.forEach { listener ->
                    mainHandler.post {
                        listener.onProgress(m3u8Url, downloaded, total)
                    }
                }
            }
        }

        override fun onFinish(downloadTask: Downloader.DownloadTask) {
            Logger.tag("MultipleM3u8Downloader").log("下载完成${downloadTask.url}")
            val tempFile = File(downloadTask.filePath)
            // If filePath ends with ".temp", the file is renamed to the name without it; otherwise
            // both File objects name the same path.
            val newFile = File(downloadTask.filePath.removeSuffix(".temp"))
            tempFile.renameTo(newFile);
            // Only an event whose URL equals the URL currently recorded for that task id clears
            // the entry and counts down the latch. For example, with taskUrls[3] = "a", a finish
            // for "b" with id 3 leaves both maps untouched.
            if (downloadTask.url == getTaskUrls()[downloadTask.taskId]) {
                getTaskUrls().remove(downloadTask.taskId)
                getLatches()[downloadTask.taskId]?.countDown()
            }
        }

        override fun onError(
            downloadTask: Downloader.DownloadTask, error: Error, throwable: Throwable
        ) {
            Logger.tag("MultipleM3u8Downloader").log("下载失败${downloadTask.url},${error.message}")
            // An error releases the latch the same way a finish does, so a waiter cannot tell
            // success from failure through the latch alone.
            if (downloadTask.url == getTaskUrls()[downloadTask.taskId]) {
                getTaskUrls().remove(downloadTask.taskId)
                getLatches()[downloadTask.taskId]?.countDown()
            }
        }
    }

    companion object {
        private const val keyPrefix = "downloader_"
        private var playerName = "player"
        /**
         * Ids are never removed, so a URL keeps its id for the life of the process.
         */
        private val taskIds = mutableMapOf<String, Long>()
        private val taskUrls = mutableMapOf<Long, String>()
        private val latches = mutableMapOf<Long, CountDownLatch>()

        /**
         * Returns the live map itself; DownloadCallback reads it and does not take the companion
         * lock used by getOrCreateTaskId.
         */
        fun getLatches(): MutableMap<Long, CountDownLatch> {
            return latches
        }

        @Synchronized
        fun getOrCreateTaskId(m3u8Url: String): Long {
            if (!taskIds.containsKey(m3u8Url)) {
                // A new id is the map size plus one, so ids run 1, 2, 3 in first-seen order and
                // stay unique because nothing is removed. For example, "a" gets 1, "b" gets 2, and
                // asking for "a" again returns 1.
                taskIds[m3u8Url] = taskIds.size.toLong() + 1
            }
            return taskIds[m3u8Url]!!
        }

        @Synchronized
        fun getUrlForTaskId(taskId: Long): String? {
            // Reverse lookup by linear scan, synchronized on the companion like getOrCreateTaskId
            // so it never sees the map mid-insert.
            return taskIds.entries.firstOrNull { it.value == taskId }?.key
        }

        /**
         * Returns the live map; callers mutate it directly, outside the companion lock.
         */
        fun getTaskUrls(): MutableMap<Long, String> {
            return taskUrls
        }

        private var instance: MultipleM3u8Downloader? = null
        @JvmStatic
        fun getInstance(): MultipleM3u8Downloader {
            // Creates the single instance on the first call and returns that same one afterwards.
            if (instance == null) {
                instance = MultipleM3u8Downloader()
            }
            return instance!!
        }

    }
}
