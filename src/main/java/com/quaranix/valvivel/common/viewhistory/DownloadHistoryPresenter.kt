/*
 * Shows the books stored with each download and keeps their progress and speed current while the
 * view is attached. createSource walks the download index, updates a speed record per download,
 * parses the book JSON kept in the request data and sorts the books newest start first. Between
 * attachView and detachView the presenter listens to the download manager, replacing matching rows
 * on a change and reloading on a removal. A Handler loop calls refresh every four seconds while
 * items is not empty, and paused records that the loop has stopped so the next download change can
 * restart it.
 */
package com.quaranix.valvivel.common.viewhistory

import android.os.Handler
import android.text.format.DateUtils
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.util.Util
import com.telrazo.mvp.base.BaseView
import com.telrazo.bookshelf.bean.BookShelfBean
import com.telrazo.bookshelf.help.AppContext
import com.telrazo.bookshelf.view_valvivel.video.download.VideoDownloadManager
import com.quaranix.valvivel.contract.VideoCacheContract
import com.quaranix.valvivel.base.list.PagedListPresenter
import com.quaranix.valvivel.utils.GsonFactory
import com.quaranix.valvivel.utils.async.task.TaskRunner
import logging.core.Logger
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.Date
import java.util.Comparator

/**
 * Presenter for the list of downloads, refreshing progress and speed while it is shown.
 */
class DownloadHistoryPresenter : PagedListPresenter<VideoCacheContract.View, BookShelfBean>(), DownloadManager.Listener, VideoCacheContract.Presenter<BookShelfBean> {

    /**
     * Runs the four-second refresh loop; removeCallbacksAndMessages(null) in stopRefresh cancels
     * whatever is queued on it.
     */
    private val refreshHandler: Handler = Handler()
    /**
     * speed map, url
     */
    private val speedRecorders: MutableMap<String, SpeedRecorder> = mutableMapOf()
    /**
     * True whenever no refresh is scheduled, set by stopRefresh and by RefreshRunnable on an empty
     * list.
     */
    private var paused: Boolean = false
    /**
     * Set by deleteAll until its removal is sent. Meanwhile download callbacks do not touch the
     * list.
     */
    private var destroyed = false

    /**
     * Listener registration is paired with removal in detachView, so callbacks reach the view only
     * while it is attached.
     */
    override fun attachView(iView: BaseView) {
        super.attachView(iView)
        VideoDownloadManager.getInstance().downloadManager.addListener(this)
        startRefresh()
    }

    override fun detachView() {
        super.detachView()
        VideoDownloadManager.getInstance().downloadManager.removeListener(this)
        stopRefresh()
    }

    override fun onResume() {
        startRefresh()
    }

    /**
     * Each download is passed to updateSpeed before parsing, so speeds are tracked even for
     * downloads whose book JSON cannot be read.
     */
    override fun createSource(): Observable<List<BookShelfBean>> {
        return Observable.create<Download> { e ->
            val cursor = VideoDownloadManager.getInstance().downloadManager.downloadIndex.getDownloads()
            cursor.use {
                while (cursor.moveToNext()) {
                    val download = cursor.download
                    updateSpeed(download)
                    e.onNext(download)
                }
            }
            e.onComplete()
        }.flatMap<BookShelfBean?>(Function<Download, Observable<BookShelfBean?>> {
            val bean = this.parseBookShelfBean(
                it
            )
            if (bean != null) Observable.just<BookShelfBean?>(bean) else Observable.empty<BookShelfBean?>()
        }).toList().map(Function<MutableList<BookShelfBean?>, List<BookShelfBean>>(DownloadSortMapper::sortAndLog))
            .toObservable()
    }

    /**
     * Any parse failure, such as malformed JSON, is logged and gives null, which callers treat as
     * no book.
     */
    private fun parseBookShelfBean(download: Download): BookShelfBean? {
        try {
            val bean = GsonFactory.createGson()
                .fromJson(Util.fromUtf8Bytes(download.request.data), BookShelfBean::class.java)
            bean.downloadStates = download
            return bean
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * Downloads are paused first and removed 1.5 seconds later; until then destroyed makes both
     * download callbacks return at once, so they neither change items nor reload it.
     */
    override fun deleteAll() {
        // Pause everything first, then remove the downloads after a short delay
        destroyed = true
        VideoDownloadManager.getInstance().pauseAllDownloads(AppContext.context)
        TaskRunner.runDelayed(Runnable {
            VideoDownloadManager.getInstance().removeAllDownloads(AppContext.context)
            items.clear()
            view.adapter.notifyDataSetChanged()
            destroyed = false
        }, 1_500)
    }

    override fun removeBook(bean: BookShelfBean?) {
        items.remove(bean)
        VideoDownloadManager.getInstance()
            .removeDownload(AppContext.context, bean?.downloadStates?.request?.id)
        refresh()
    }

    override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
        if (destroyed) return
        val build = parseBookShelfBean(download)
        Logger.log("start:")
        if (build != null) {
            // Every row with the same noteUrl and durChapter is replaced, not only the first, and
            // each replaced row is redrawn on its own.
            for (i in 0 until items.size) {
                if (items[i].noteUrl.equals(build.noteUrl) && items[i].durChapter == build.durChapter) {
                    items[i] = build
                    view.adapter.notifyItemChanged(i)
                }
            }
        }
        // 通知一下进度
        if (paused) {
            // A progress change restarts a stopped loop, for example one that stopped because the
            // list had emptied.
            startRefresh()
        }
    }

    override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
        if (destroyed) return
        Logger.log("onDownloadRemoved|downloadManager = [$downloadManager], download = [$download]")
        refresh()
    }

    private fun stopRefresh() {
        paused = true
        refreshHandler.removeCallbacksAndMessages(null)
    }

    private fun startRefresh() {
        // Stopping first clears any pending RefreshRunnable, so repeated calls from attachView,
        // onResume and onDownloadChanged leave only one loop running.
        stopRefresh()
        paused = false
        refreshHandler.postDelayed(RefreshRunnable(), DateUtils.SECOND_IN_MILLIS * 4)
    }

    /**
     * A url without a record, such as one passed to removeSpeed, shows 0KB/s.
     */
    override fun getSpeedText(url: String): String {
        val r: SpeedRecorder? = speedRecorders[url]
        return if (r != null) {
            CommonUtil.getTextSpeed(r.speed)
        } else "0KB/s"
    }

    override fun removeSpeed(url: String) {
        speedRecorders.remove(url)
    }

    override fun clearSpeeds() {
        speedRecorders.clear()
        // 清除记录，停止刷新
        stopRefresh()
    }

    /**
     * Records are keyed by the request URI. A first sighting seeds the speed from a fixed 100-byte
     * delta, so it starts at 100 / 4 = 25.
     */
    private fun updateSpeed(download: Download) {
        val url: String = download.request.uri.toString()
        var recorder: SpeedRecorder? = speedRecorders.get(url)
        if (recorder == null) {
            val speed: Long = SpeedSmoother.calculateSpeed(
                download.bytesDownloaded - 100,
                download.bytesDownloaded,
                0
            )
            recorder = SpeedRecorder(download.bytesDownloaded - 1, download.bytesDownloaded, speed)
            speedRecorders.set(url, recorder)
        } else {
            // With currentDownload 1000, a new count of 9000 and a speed of 1000, the new sample
            // is 8000 / 4 = 2000, stored as (2000 + 1000) / 2 = 1500.
            val speed: Long = SpeedSmoother.calculateSpeed(
                recorder.currentDownload,
                download.bytesDownloaded,
                recorder.speed
            )
            recorder.speed = speed
            recorder.preDownload = recorder.currentDownload
            recorder.currentDownload = download.bytesDownloaded
        }
    }

    inner class RefreshRunnable : Runnable {
        override fun run() {
            refresh()
            // An empty list ends the loop and sets paused, so it starts again only through
            // startRefresh.
            if (items.size > 0) {
                refreshHandler.postDelayed(this, DateUtils.SECOND_IN_MILLIS * 4)
            } else {
                paused = true
            }
        }
    }

    /**
     * Holds the byte counts of the last two readings and the smoothed speed for one download URI.
     */
    data class SpeedRecorder(
        var preDownload: Long,
        var currentDownload: Long,
        var speed: Long,
    )

    private object SpeedSmoother {

        // Speed from the byte delta, averaged with the previous speed when there is one
        fun calculateSpeed(previous: Long, current: Long, previousSpeed: Long): Long {
            // Math.abs keeps the speed positive if the byte count falls. The divisor 4 gives bytes
            // per second when calls come four seconds apart, as the refresh loop schedules them.
            val currentSpeed: Long = Math
                .abs(current - previous) / 4
            // A previous speed of zero means no history yet, so the raw sample is used without
            // averaging.
            return if (previousSpeed == 0L)
                currentSpeed
            else
                (currentSpeed + previousSpeed) / 2
        }

    }

    private object DownloadSortMapper {

        fun sortAndLog(list: MutableList<BookShelfBean?>): List<BookShelfBean> {
            // Sorting is skipped for zero or one element. After the sort, each book's name,
            // download start time and bytes downloaded are logged.
            if (list.size > 1) {
                list.sortWith(DownloadTimeComparator())
            }

            for (bean in list) {
                val sb = StringBuilder ()
                sb.append(bean?.bookInfoBean?.name).append(" - ");
                sb.append(bean?.downloadStates?.let { Date(it.startTimeMs).toGMTString() }).append(" ")
                sb.append(bean?.downloadStates?.bytesDownloaded)
                Logger.log(sb.toString())
            }
            @Suppress("UNCHECKED_CAST")
            return list as List<BookShelfBean>
        }

        /**
         * Comparing o1 before o gives descending start times, so the most recently started
         * download is first; books without downloadStates compare as lowest and sort last.
         */
        private class DownloadTimeComparator : Comparator<BookShelfBean?> {
            override fun compare(o: BookShelfBean?, o1: BookShelfBean?): Int =
                compareValues(o1?.downloadStates?.startTimeMs, o?.downloadStates?.startTimeMs)
        }
    }

    companion object
}
