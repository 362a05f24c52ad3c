/*
 * Downloads individual files over HTTP on a fixed thread pool and reports each one to the
 * Downloader listeners. configure must run first to create the pool. Each start call then queues
 * one task that skips files already present, streams the body into "<path>.temp" and renames it to
 * path before notifying finish, or notifies error on failure. All tasks add to one downloadedBytes
 * counter, which startTimer samples every second to report the bytes received since the previous
 * sample. stop shuts the pool down and cancels the timer, after which start does nothing until
 * configure runs again.
 */
package com.quaranix.valvivel.cache

import com.e.analytics.Statistics
import com.telrazo.bookshelf.help.AppContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 多线程下载实现
 */
class ThreadedDownloader : Downloader() {

    private var executor: ExecutorService? = null
    /**
     * Defaults to 3 but is replaced by configure; no pool exists until then.
     */
    private var threadCount: Int = 3
    /**
     * Shared by all tasks and guarded by this object's monitor, which is also the lock the
     * synchronized start holds.
     */
    private var downloadedBytes = 0L
    /**
     * A single field that each start overwrites; tasks read it when they report, so running tasks
     * report the id from the latest start.
     */
    private var taskId: Long = 0
    private var timer: Timer? = null
    /**
     * Holds the value of downloadedBytes at the previous timer tick.
     */
    private var lastDownloaded = 0L

    companion object {
        private var THREAD_COUNT_KEY = "thread_count"

        /**
         * Builds the map configure expects; for example, buildParams(4) yields {"thread_count":
         * 4}.
         */
        fun buildParams(
            threadCount: Int,
        ): Map<String, Any> {
            return mutableMapOf<String, Any>().apply {
                put(THREAD_COUNT_KEY, threadCount)
            }
        }
    }


    override fun configure(params: Map<String, Any>): Downloader {
        // A missing or non-Int value makes this cast throw.
        threadCount = params[THREAD_COUNT_KEY] as Int
        executor = Executors.newFixedThreadPool(threadCount)
        return this
    }

    override fun startTimer() {
        if (timer == null) {
            timer = Timer()
        }
        // The first run is after 1 s, then every 1 s. Each startTimer call schedules another task
        // on the same Timer, so calling it twice doubles the reports.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // Reads and resets under the lock the download loop uses, so no increment is lost
                // between the read and the store. For example, 5,000,000 bytes now against
                // 3,000,000 at the last tick reports 2,000,000.
                val diff = synchronized(this@ThreadedDownloader) {
                    val current = downloadedBytes
                    val d = current - lastDownloaded
                    lastDownloaded = current
                    d
                }
                // The one-second delta is passed as both downloaded and total.
                notifyProgress(taskId, diff, diff)
            }
        }, 1000, 1000)
    }


    /**
     * The lock covers only the queuing; the download itself runs later on a pool thread.
     */
    @Synchronized
    override fun start(
        url: String,
        path: String,
        taskId: Long,
        idx: Int,
        baseUrl: String,
    ) {
        this.taskId = taskId
        // With no executor (configure not called, or after stop) or a shut-down one, the call does
        // nothing and no listener hears of it.
        executor?.let { exe ->
            if (!exe.isShutdown) {
                val task = Runnable {
                    val targetFile = File(path)
                    // An existing target file produces no start, finish or error callback at all.
                    if (!targetFile.exists()) {
                        // 开始下载
                        notifyStart(url, path, this.taskId)
                        var inputStream: InputStream? = null
                        var outputStream: FileOutputStream? = null
                        var httpConnection: HttpURLConnection? = null
                        try {
                            val connection = URL(url).openConnection() as HttpURLConnection
                            httpConnection = connection
                            connection.connectTimeout = 10000
                            // Allows 10 s to connect and up to 30 minutes (1800000 ms) between
                            // reads.
                            connection.readTimeout = 1800000

                            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                                inputStream = connection.inputStream ?: throw Exception("inputStream is null")
                                val tempFile = File("${path}.temp")
                                // A leftover temp file from an earlier attempt is deleted, so
                                // writing starts from an empty file.
                                if (tempFile.exists()) tempFile.delete()
                                outputStream = FileOutputStream(tempFile)

                                // Each running task holds an 8 MiB buffer, so the default three
                                // threads hold 24 MiB together.
                                val buffer = ByteArray(8 * 1024 * 1024)
                                var len: Int

                                while (inputStream.read(buffer).also { len = it } != -1) {
                                    synchronized(this@ThreadedDownloader) { downloadedBytes += len }
                                    outputStream.write(buffer, 0, len)
                                }
                                // Finish is reported with the final path, not the temp path.
                                tempFile.renameTo(targetFile)
                                notifyFinish(url, path, this.taskId)
                                // Only the file at index 0 records the first-part analytics event,
                                // tagged with baseUrl.
                                if (idx == 0) {
                                    Statistics.recordEventValue(AppContext.context, "video_first_part_download", baseUrl)
                                }
                            } else {
                                // Any status other than 200, other 2xx codes included, becomes an
                                // error whose Throwable message is the numeric code, such as
                                // "206".
                                notifyError(
                                    url,
                                    path,
                                    this.taskId,
                                    "connection fail",
                                    Throwable("${connection.responseCode.toString()}")
                                )
                            }
                        } catch (e: Exception) {
                            // Exceptions from connecting, reading or writing land here too; a null
                            // message becomes an empty string, and the temp file stays on disk.
                            notifyError(url, path, this.taskId, e.message ?: "", e)
                        } finally {
                            // IOExceptions from closing are swallowed, so both streams get a close
                            // attempt and disconnect still runs.
                            try {
                                inputStream?.close()
                            } catch (e: IOException) {
                            }
                            try {
                                outputStream?.close()
                            } catch (e: IOException) {
                            }
                            httpConnection?.disconnect()
                        }
                    }
                }
                exe.submit(task)
            }
        }
    }

    private fun notifyStart(
        url: String,
        path: String,
        taskId: Long
    ) {
        // Each listener receives its own DownloadTask instance built from the same values.
        getListeners().forEach { it.onStart(DownloadTask(url, path, taskId)) }
    }

    private fun notifyError(
        url: String,
        path: String,
        taskId: Long,
        message: String,
        throwable: Throwable
    ) {
        // Wraps the message in a new Error and passes it alongside the original Throwable.
        getListeners().forEach { it.onError(DownloadTask(url, path, taskId), Error(message), throwable) }
    }

    private fun notifyProgress(
        taskId: Long,
        downloaded: Long,
        total: Long,
    ) {
        getListeners().forEach { it.onProgress(taskId, downloaded, total) }
    }

    private fun notifyFinish(
        url: String,
        path: String,
        taskId: Long
    ) {
        getListeners().forEach { it.onFinish(DownloadTask(url, path, taskId)) }
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun stop() {
        executor?.let {
            // shutdownNow drops queued tasks and interrupts running ones.
            it.shutdownNow()
            executor = null
        }
        // Cancels all scheduled progress ticks; a later startTimer creates a new Timer.
        timer?.cancel()
        timer = null
    }

    override fun reset() {
    }
}
