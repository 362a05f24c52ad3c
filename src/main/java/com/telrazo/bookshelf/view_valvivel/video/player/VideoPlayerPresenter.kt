/*
 * Drives a video playback screen from a shelf entry, taken either from the cache or from a search
 * result. It resolves the entry's source, fetches book info and the chapter list (using locally
 * saved copies first), sorts the chapters by name, restores the saved chapter index and hands that
 * chapter's content to the view for playback. Before playback starts, it reports a "startRead"
 * event. The server's ContentRepurchase answer then decides, after an optional delay, whether the
 * view shows the content, a VIP prompt or a repurchase screen. It also loads up to nine hot
 * videos, followed by a random recommendation list. detachView saves progress, reports "endRead"
 * and removes the download listener that attachView registers.
 */
package com.telrazo.bookshelf.view_valvivel.video.player

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import com.e.analytics.Statistics
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.hwangjr.rxbus.RxBus
import com.telrazo.mvp.CacheManager
import com.telrazo.mvp.base.BaseView
import com.telrazo.bookshelf.bean.BookChapterBean
import com.telrazo.bookshelf.bean.BookContentBean
import com.telrazo.bookshelf.bean.BookShelfBean
import com.telrazo.bookshelf.bean.BookSourceBean
import com.telrazo.bookshelf.bean.SearchBookBean
import com.telrazo.bookshelf.help.AppContext
import com.telrazo.bookshelf.help.BookConverter
import com.telrazo.bookshelf.help.SearchBookConverter
import com.telrazo.bookshelf.model.BookSourceManager
import com.telrazo.bookshelf.model.WebBookModel
import com.telrazo.bookshelf.utils.RxSchedulers
import com.telrazo.bookshelf.view_valvivel.video.download.VideoDownloadManager
import com.telrazo.bookshelf.view_valvivel.video.player.PlayerContract.View2
import com.quaranix.valvivel.base.BasePresenter
import com.quaranix.valvivel.base.error.BaseSubscriber
import com.quaranix.valvivel.common.vip.dialog.VipDialogHelper
import com.quaranix.valvivel.data.bean.ContentRepurchase
import com.quaranix.valvivel.data.find.AlphanumComparator
import com.quaranix.valvivel.data.find.BookSearcher
import com.quaranix.valvivel.data.net.ApiRequests
import com.quaranix.valvivel.utils.ContentEventFactory
import com.quaranix.valvivel.utils.ToastUtils
import com.quaranix.valvivel.utils.AppPrefs
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import logging.core.Logger
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Also listens to the download manager, so download changes refresh the view's download state.
 */
class VideoPlayerPresenter : BasePresenter<View2>(), DownloadManager.Listener, PlayerContract.Presenter {
    private val tag = "VideoPlayerPresenter"
    /**
     * Set by checkContent; onRetry only restarts the whole book load when this has been set.
     */
    private var noteUrl: String? = null
    private var bookShelf: BookShelfBean? = null
    private var bookSource: BookSourceBean? = null
    private var chapters: List<BookChapterBean>? = null
    private var bookContent: BookContentBean? = null
    /**
     * Index into the sorted chapters list of the chapter now playing; loadContent writes it back
     * to the shelf entry.
     */
    private var durChapter: Int = 0
    /**
     * Set when loadBook starts; reportContent turns the time elapsed since then into whole seconds
     * for non-start events.
     */
    private var startTime: Long = 0
    /**
     * Last server answer to the startRead report, exposed through getContentRepurchase.
     */
    private var repurchase: ContentRepurchase? = null
    /**
     * Holds only the delayed repurchase checks: checkRepurchase clears it before scheduling, so at
     * most one check is pending, and stopReading and detachView clear it too.
     */
    private val disposables3 = CompositeDisposable()
    /**
     * Replaced with the latest hot-video page on each emission.
     */
    protected val searchBooks = ArrayList<SearchBookBean>()

    @SuppressLint("HandlerLeak")
    private val handler = Handler(Handler.Callback { msg ->
        logMessage(msg)
        false
    })

    private fun logMessage(msg: Message) {
        when (msg.what) {
        }
    }

    override fun getCurrentIndex(): Int = durChapter

    override fun getDisposables2(): CompositeDisposable = disposables3

    /**
     * Returns true and starts loading only when the cache holds a shelf entry for the key and
     * either no source is loaded yet or the loaded source URL equals the entry's tag exactly
     * (case-sensitive); otherwise it returns false without loading.
     */
    override fun checkContent(noteUrl: String): Boolean {
        this.noteUrl = noteUrl
        val bookShelfBean = CacheManager.getInstance().get(noteUrl)
        if (bookShelfBean != null) {
            val bs = bookShelfBean as BookShelfBean
            val source = bookSource
            if (source == null || source.bookSourceUrl.equals(bs.tag, ignoreCase = false)) {
                loadBook(bs)
            } else {
                return false
            }
            return true
        }
        return false
    }

    override fun addSearchBook(searchBookBean: SearchBookBean) {
        loadBook(SearchBookConverter.toBookShelf(searchBookBean))
    }

    /**
     * Chain: look up the source by the entry's tag, then book info (stored back into bookShelf),
     * then the chapter list, then save the shelf entry, then sort by chapter name with
     * AlphanumComparator; the view receives the result in onNext.
     */
    private fun loadBook(bookShelf: BookShelfBean?) {
        if (bookShelf == null) {
            mView.showMessage("intent 参数错误")
            return
        }
        // Resetting here makes the endRead duration count from the most recent load.
        startTime = SystemClock.elapsedRealtime()
        this.bookShelf = bookShelf
        mView.setUpInfo(bookShelf)
        Observable.create<BookShelfBean> { emitter ->
            bookSource = BookSourceManager.getBookSourceByUrl(this.bookShelf?.tag)
            if (bookSource == null) {
                emitter.onError(RuntimeException("资源不存在"))
            } else {
                val bookShelf1 = this.bookShelf
                if (bookShelf1 != null) {
                    emitter.onNext(bookShelf1)
                    emitter.onComplete()
                } else {
                    emitter.onError(Throwable("书籍信息获取失败"))
                }
            }
        }.flatMap { bookShelf1 -> this.bookInfoObservable(bookShelf1) }
                .doOnNext { b -> this.bookShelf = b }
                .flatMap { b -> this.chapterListObservable(b) }
                // saves the shelf entry refreshed by the book info
                .doOnNext { SearchBookConverter.saveBookShelf(this.bookShelf) }
                .map { b ->
                    b.sortWith(Comparator { o1, o2 -> AlphanumComparator().compare(o1.durChapterName, o2.durChapterName) })
                    b
                }
                .compose { RxSchedulers.applyObservableSchedulers(it) }
                .subscribe(object : BaseSubscriber<List<BookChapterBean>>() {

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        mView.showEmpty("正在解析数据")
                        // Registered with the presenter's base disposables so it can be disposed
                        // together with the other requests.
                        disposables!!.add(d)
                    }

                    override fun onNext(value: List<BookChapterBean>) {
                        chapters = value
                        // A non-empty chapter list is not enough, because restoreReadingState also
                        // needs bookShelf and bookSource.
                        if (hasChapterData()) {
                            restoreReadingState()
                        } else {
                            mView.showMessage("章节列表为空")
                        }
                    }

                    override fun onError(error: Throwable) {
                        super.onError(error)
                        mView.showMessage("资源获取失败")
                    }

                    override fun shouldShowError(): Boolean {
                        return false
                    }
                })
    }

    /**
     * Uses the locally saved entry only if it already holds raw book info; a missing entry or
     * missing info triggers a network fetch.
     */
    private fun bookInfoObservable(bookShelfBean: BookShelfBean): Observable<BookShelfBean> {
        var shelf = SearchBookConverter.getBookShelf(bookShelfBean.noteUrl)
        return if (shelf == null || shelf.bookInfoRaw == null) {
            WebBookModel.getInstance().getBookInfo(bookShelfBean)
        } else {
            Observable.just(shelf)
        }
    }

    /**
     * If a saved non-empty chapter list exists, it is emitted at once, and after that stream
     * terminates a separate network fetch overwrites the saved list, so the new list is used only
     * on a later open. With no saved list, the network list is both returned and saved.
     */
    private fun chapterListObservable(bookShelfBean: BookShelfBean): Observable<MutableList<BookChapterBean>> {
        val chapters = SearchBookConverter.getChapterList(bookShelfBean.noteUrl)
        return if (chapters != null && chapters.size > 0) {
            Observable.just(chapters)
                    .doAfterTerminate {
                        // Catches exceptions thrown while building or subscribing the background
                        // refresh, so they do not escape from the doAfterTerminate callback.
                        try {
                            WebBookModel.getInstance().getChapterList(bookShelfBean)
                                    .doOnNext { beans -> SearchBookConverter.saveChapterList(beans) }
                                    .compose { RxSchedulers.applyObservableSchedulers(it) }
                                    .subscribe({ }, { it.printStackTrace() })
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
        } else {
            WebBookModel.getInstance().getChapterList(bookShelfBean)
                    .doOnNext { beans -> SearchBookConverter.saveChapterList(beans) }
        }
    }

    private fun hasChapterData(): Boolean = bookSource != null && bookShelf != null && !chapters.isNullOrEmpty()

    private fun restoreReadingState() {
        // Clamps the saved index into the list. For example, with 5 chapters a saved 7 becomes 4
        // and -1 becomes 0; hasChapterData has already ensured that bookShelf and chapters are
        // present.
        durChapter = bookShelf?.durChapter!!.coerceIn(0, chapters!!.size - 1)
        val bookChapterBean = chapters?.get(durChapter)
        if (bookChapterBean != null) {
            loadChapterContent(bookChapterBean)
        }
        mView.showProgress()
        if (bookSource != null) {
            // Records the source type once for each successful chapter load.
            Statistics.recordEventValue(AppContext.context, "view_content_type", bookSource?.bookSourceType)
        }
        loadHotReads()
    }

    override fun saveBookShelf() {
        SearchBookConverter.saveBookShelf(getBookShelf())
        // Posts the entry under "add_book" on RxBus for any subscribers after it has been
        // persisted.
        RxBus.get().post("add_book", bookShelf)
    }

    private fun loadChapterContent(b: BookChapterBean) {
        Logger.tag(tag).debug(" = [$b]")
        // A cached chapter is served locally; otherwise the content is fetched through
        // WebBookModel.
        val bookContentBeanObservable = if (SearchBookConverter.isChapterCached(b)) {
            Observable.just(SearchBookConverter.getChapterCache(b))
        } else {
            WebBookModel.getInstance().getBookContent(bookShelf, b, null)
        }
        bookContentBeanObservable.compose { RxSchedulers.applyObservableSchedulers(it) }
                .subscribe(object : BaseSubscriber<BookContentBean>() {

                    override fun onNext(value: BookContentBean) {
                        bookContent = value
                        // Playback is wrapped in a runnable that reportContent runs, so the video
                        // starts only after the startRead step. That happens immediately when
                        // there is no source id, or after the server answers or fails.
                        reportContent("startRead", Runnable {
                            val durChapterContent = value.durChapterContent
                            if (durChapterContent != null) {
                                Logger.log("loadContent: $durChapterContent")
                                mView.showContent()
                                mView.playVideo(durChapterContent, b)
                            }
                        })
                    }

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        disposables!!.add(d)
                        mView.showEmpty("正在解析内容")
                    }

                    override fun onError(error: Throwable) {
                        super.onError(error)
                        mView.showError("解析内容失败")
                    }

                    override fun shouldShowError(): Boolean {
                        return false
                    }
                })
    }

    /**
     * When isStart is true the repurchase's own delay applies, for example delay 30 means the
     * decision is shown after 30 seconds; otherwise it is shown at once. Clearing first drops any
     * check still waiting.
     */
    fun checkRepurchase(isStart: Boolean, repurchase: ContentRepurchase) {
        val delay = if (isStart) {
            repurchase.delay
        } else {
            0
        }
        getDisposables2().clear()
        Observable.just(repurchase).delay(delay.toLong(), TimeUnit.SECONDS).compose { RxSchedulers.applyObservableSchedulers(it) }
                .subscribe(object : BaseSubscriber<ContentRepurchase>() {

                    override fun onNext(value: ContentRepurchase) {
                        // "vip", "app" and "level" all show gated content, "balance" shows the
                        // repurchase screen, and any other value does nothing.
                        when (value.required) {
                            "none" -> {
                                // A "none" answer with a memo shows that memo as a VIP message;
                                // without a memo the view is just refreshed.
                                if (!TextUtils.isEmpty(value.memo)) {
                                    mView.showVipMessage(value.memo)
                                } else {
                                    mView.refreshView()
                                }
                            }
                            "vip" -> mView.showContent(value)
                            "app" -> mView.showContent(value)
                            "level" -> mView.showContent(value)
                            "balance" -> mView.showRepurchase(value)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        getDisposables2().add(d)
                    }

                    override fun onError(error: Throwable) {
                        super.onError(error)
                        // Missing user info counts as non-VIP, so a VIP-limited source then falls
                        // back to the canned VIP prompt.
                        var isVip = false
                        if (AppPrefs.getUserInfo() != null) {
                            isVip = AppPrefs.getUserInfo().isVip
                        }
                        if (bookSource != null && bookSource?.isLimitVip == true && !isVip) {
                            mView.showContent(vipRepurchase())
                        }
                    }
                })
    }

    /**
     * 热门视频
     */
    fun loadHotReads() {
        // Keeps at most the first nine results: 25 results become indexes 0 to 8, while 4 results
        // stay as they are.
        BookSearcher.getInstance().searchByKeyword("VIDEO")
                .map { value -> value.subList(0, Math.min(value.size, 9)) }
                .compose { RxSchedulers.applyObservableSchedulers(it) }
                .subscribe(object : BaseSubscriber<List<SearchBookBean>>() {
                    // Collects every emission until completion, while searchBooks keeps only the
                    // latest page.
                    private val results = ArrayList<SearchBookBean>()
                    override fun onNext(value: List<SearchBookBean>) {
                        searchBooks.clear()
                        searchBooks.addAll(value)
                        results.addAll(value)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        mView.showSearchResultsList(results)
                        // The same list object shown above is passed on, and loadRecommend adds to
                        // it.
                        loadRecommend(results)
                    }

                })
    }

    /**
     * Converts each hot-read record into a search bean in order and inserts the whole batch at
     * index 0 of the given list, so recommendations come before the hot results; the combined list
     * then goes to showSearchResults.
     */
    private fun loadRecommend(b: ArrayList<SearchBookBean>) {
        ApiRequests.queryHotReads("VIDEO", 0, null, "rand")
                .map { hotReads ->
                    val result = mutableListOf<SearchBookBean>()
                    hotReads.forEach {
                        val book = BookConverter.toSearchBook(it)
                        result.add(book)
                    }
                    result
                }
                .compose { RxSchedulers.applyObservableSchedulers(it) }
                .subscribe(object : BaseSubscriber<List<SearchBookBean>>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        disposables.add(d)
                    }

                    override fun onNext(value: List<SearchBookBean>) {
                        b.addAll(0, value)
                        mView.showSearchResults(b)
                    }
                })
    }

    /**
     * If chapters are loaded, only the current chapter's content is fetched again. With no
     * chapters but a shelf entry, the whole book load runs again, provided checkContent set
     * noteUrl. With neither, a toast is shown.
     */
    override fun onRetry() {
        super.onRetry()
        if (chapters != null && chapters!!.size > 0) {
            val bookChapterBean = chapters!![durChapter]
            if (bookChapterBean != null) {
                loadChapterContent(bookChapterBean)
            }
        } else if (bookShelf != null) {
            if (noteUrl != null) {
                loadBook(bookShelf)
            }
        } else {
            ToastUtils.showToast("出现异常")
        }
    }

    override fun reportContent(type: String, runnable: Runnable?) {
        val sourceId = bookSource?.bookSourceId
        // Logged whenever the source id is missing or 0, including when no source is loaded at
        // all.
        if (sourceId == null || sourceId == 0L) {
            Statistics.recordEventValue(AppContext.context, "source_id_null", bookSource?.bookSourceUrl)
        }
        // Without a usable id nothing is reported, but the runnable still runs so playback is not
        // blocked.
        if (bookShelf == null || bookSource == null || sourceId == null || sourceId == 0L) {
            runnable?.run()
            return
        }
        // The duration is null for startRead and whole seconds since loadBook otherwise: 95,400 ms
        // elapsed gives 95, and an unset startTime gives 0.
        val contentEvent = ContentEventFactory.buildEvent(bookShelf, sourceId, type, null,
                if ("startRead".equals(type, ignoreCase = true)) {
                    null
                } else {
                    if (startTime == 0L) {
                        0L
                    } else {
                        (SystemClock.elapsedRealtime() - startTime) / 1000
                    }
                }
        )
        try {
            val observable = ApiRequests.submitContent(contentEvent)
                    .compose { RxSchedulers.applyObservableSchedulers(it) }
            // Only startRead waits for the server answer; every other type is sent without waiting
            // and only logs errors.
            if (type == "startRead") {
                observable.subscribe(StartReadObserver(runnable))
            } else {
                observable.subscribe({ }, { it.printStackTrace() })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Both outcomes run the playback runnable. Success stores the answer and schedules its delayed
     * check. Failure shows the content and, when VipDialogHelper judges the source's VIP limit
     * applies, schedules the canned VIP repurchase.
     */
    private inner class StartReadObserver(private val runnable: Runnable?) : BaseSubscriber<ContentRepurchase>() {

        override fun onSubscribe(d: Disposable) {
            super.onSubscribe(d)
            disposables.add(d)
            // Shown while the server decides whether the content may play.
            mView.showEmpty("校验数据")
        }

        override fun onNext(value: ContentRepurchase) {
            handleRepurchase(value)
        }

        private fun handleRepurchase(repurchase: ContentRepurchase) {
            this@VideoPlayerPresenter.repurchase = repurchase
            runnable?.run()
            checkRepurchase(true, repurchase)
        }

        public override fun onError(error: Throwable) {
            super.onError(error)
            mView.showContent()
            runnable?.run()
            if (bookSource != null && VipDialogHelper.shouldPromptVip(bookSource!!.isLimitVip)) {
                checkRepurchase(true, vipRepurchase())
            }
        }
    }

    override fun getContentRepurchase(): ContentRepurchase? = repurchase

    override fun getBookShelf() = bookShelf

    override fun getBookSource() = bookSource

    override fun stopReading() {
        disposables3.clear()
    }

    override fun getChapters(): List<BookChapterBean>? = chapters

    /**
     * Returns the current chapter's content, the same string passed to playVideo;
     * onDownloadChanged uses it to look up download state.
     */
    override fun getBookName(): String? = bookContent?.durChapterContent

    /**
     * Runs at subscription: it stamps the current time, clears the update flag, stores durChapter
     * on the entry, saves it and posts "update_book_progress". It succeeds even when no entry is
     * loaded.
     */
    override fun loadContent(): Single<Any> = Single.create<Any> {
        val bookShelfBean = bookShelf
        if (bookShelfBean != null) {
            bookShelfBean.finalDate = System.currentTimeMillis()
            bookShelfBean.hasUpdate = false
            bookShelfBean.durChapter = durChapter
            SearchBookConverter.saveBookShelf(bookShelf)
            RxBus.get().post("update_book_progress", bookShelfBean)
        }
        it.onSuccess(Any())
    }

    /**
     * Requires a loaded shelf entry and an index inside the chapter list, because the list lookup
     * throws for indexes outside it.
     */
    override fun setReadProgress(durChapter: Int) {
        bookShelf!!.durChapter = durChapter
        this.durChapter = durChapter
        val bookChapterBean = chapters?.get(durChapter)
        if (bookChapterBean != null) {
            loadChapterContent(bookChapterBean)
        }
    }

    /**
     * Saves progress before reporting endRead, so the entry holds the last chapter index, then
     * stops pending checks and unregisters the listener added in attachView.
     */
    override fun detachView() {
        super.detachView()
        loadContent().subscribe()
        reportContent("endRead", null)
        disposables3.clear()
        VideoDownloadManager.getInstance().downloadManager.removeListener(this)
    }

    override fun attachView(iView: BaseView) {
        super.attachView(iView)
        VideoDownloadManager.getInstance().downloadManager.addListener(this)
    }


    /**
     * Any download change refreshes the state for the current chapter's content, whichever
     * download changed.
     */
    override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
        val bookName = getBookName()
        if (bookName != null) {
            mView.setDownloadStates(bookName)
        }
    }

    companion object {

        /**
         * Builds a fixed "vip" answer, used when the server check fails for VIP-limited sources;
         * checkRepurchase routes it to showContent.
         */
        fun vipRepurchase(): ContentRepurchase {
            val repurchase = ContentRepurchase()
            repurchase.required = "vip"
            repurchase.title = "会员专享"
            repurchase.memo = "开通VIP即可全场免费任意看"
            val button = ContentRepurchase.Button()
            button.submit = "去看看"
            repurchase.button = button
            return repurchase
        }
    }
}
