/*
 * Opens a live room from a bookshelf entry. It resolves the entry and its source from an intent,
 * loads book info and the chapter list (cache first, network otherwise), stores both, then fetches
 * one chapter's content and hands it to the view. Before content is shown, a "startRead" event is
 * submitted, and its ContentRepurchase reply is stored for the purchase prompt that setPurchased
 * schedules. The fields bookShelf, bookSource, chapters, chapterIndex and repurchase are written
 * by async callbacks and read back through the getters. attachView starts the reading clock and
 * fetches comments, and detachView cancels any pending prompt and reports the elapsed time as
 * endRead.
 */
package com.telrazo.bookshelf.view_valvivel.live.player

import android.content.Intent
import android.os.AsyncTask
import android.os.SystemClock
import android.text.TextUtils
import com.e.analytics.Statistics
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.telrazo.bookshelf.DbHelper
import com.telrazo.bookshelf.base.rx.BaseObserver
import com.telrazo.bookshelf.bean.BookChapterBean
import com.telrazo.bookshelf.bean.BookContentBean
import com.telrazo.bookshelf.bean.BookShelfBean
import com.telrazo.bookshelf.bean.BookSourceBean
import com.telrazo.bookshelf.bean.Comment
import com.telrazo.bookshelf.bean.Gift
import com.telrazo.bookshelf.help.AppContext
import com.telrazo.bookshelf.help.SearchBookConverter
import com.telrazo.bookshelf.model.BookSourceManager
import com.telrazo.bookshelf.model.WebBookModel
import com.telrazo.bookshelf.utils.RxSchedulers
import com.telrazo.bookshelf.view_valvivel.video.player.VideoPlayerPresenter
import com.telrazo.mvp.CacheManager
import com.telrazo.mvp.base.BaseView
import com.quaranix.valvivel.base.BasePresenter
import com.quaranix.valvivel.base.error.BaseSubscriber
import com.quaranix.valvivel.common.vip.dialog.VipDialogHelper
import com.quaranix.valvivel.data.bean.ContentRepurchase
import com.quaranix.valvivel.data.net.ApiRequests
import com.quaranix.valvivel.utils.ContentEventFactory
import com.quaranix.valvivel.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import timber.log.Timber
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class LivePlayerPresenter : com.quaranix.valvivel.base.BasePresenter<LivePlayerContract.LivePlayerView>(), LivePlayerContract.LivePlayerPresenter {
    /**
     * Set only by ContentRepurchaseObserver when the startRead submission succeeds; null until
     * then.
     */
    private var repurchase: ContentRepurchase? = null
    private var bookShelf: com.telrazo.bookshelf.bean.BookShelfBean? = null
    private var bookSource: com.telrazo.bookshelf.bean.BookSourceBean? = null
    /**
     * Elapsed-realtime millis at attach; 0 means attachView has not run, and dispatchRecord then
     * reports a duration of 0.
     */
    private var startTime: Long = 0
    /**
     * Holds the chapter bean's durChapterIndex rather than its list position, yet onRetry uses it
     * as a list index.
     */
    private var chapterIndex: Int = 0
    private var chapters: List<BookChapterBean>? = ArrayList()
    private val comments = java.util.ArrayList<com.telrazo.bookshelf.bean.Comment>()
    /**
     * Comments are drawn from here without replacement; getComment refills it from comments once
     * it runs empty.
     */
    private var randomPool = java.util.ArrayList<com.telrazo.bookshelf.bean.Comment>()
    private var logTag = "LivePlayerPresenter"
    /**
     * Kept apart from the base disposables so setPurchased can cancel a pending delayed prompt
     * without touching loading subscriptions.
     */
    private val disposables2 = CompositeDisposable()

    /**
     * Delivered only because isRxBusEnabled returns true.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("recreate")])
    fun recreate(event: Boolean?) {
        view.recreate()
    }

    override fun handleIntent(intent: android.content.Intent) {
        Observable.create<BookShelfBean> { e ->
            val bookKey = intent.getStringExtra("bookKey")
            if (!TextUtils.isEmpty(bookKey)) {
                // A cached value that is not a BookShelfBean is ignored, which leads to the error
                // branch unless bookShelf was set earlier.
                val data = CacheManager.getInstance().get(bookKey)
                if (data != null && data is BookShelfBean) {
                    bookShelf = data
                    // A source already held, for example from loadData, is checked against the
                    // entry's tag instead of being looked up again.
                    if (bookSource != null) {
                        // the cached source must belong to the requested room
                        if (bookSource!!.bookSourceUrl != bookShelf?.tag) {
                            e.onError(Error("房间不存在"))
                            return@create
                        }
                    } else {
                        bookSource = BookSourceManager.getBookSourceByUrl(bookShelf?.tag)
                    }
                }
            }
            // When bookKey is missing, fields from an earlier call still count here; onRetry
            // depends on this when it passes an empty Intent.
            if (bookShelf != null && bookSource != null) {
                e.onNext(bookShelf!!)
                e.onComplete()
            } else {
                e.onError(Error("房间不存在"))
            }
        }.flatMap { loadBookInfo(it) }
                .doOnNext({ bookShelf = it })
                .flatMap { loadChapterList(it) }
                .flatMap { saveChapterList(bookShelf!!, it) }
                .compose({ RxSchedulers.applyObservableSchedulers(it) })
                .subscribe(object : com.telrazo.bookshelf.base.rx.BaseObserver<List<com.telrazo.bookshelf.bean.BookChapterBean>>() {
                    override fun onNext(bookChapterBeanList: List<com.telrazo.bookshelf.bean.BookChapterBean>) {
                        chapters = bookChapterBeanList
                        if (hasPlayableContent()) {
                            view.showProgress(bookShelf!!.collect)
                            view.showEmptyState()
                            // Clamps the saved position into range, e.g. durChapter 12 with 10
                            // chapters gives 9 and -1 gives 0; hasPlayableContent guarantees size
                            // is at least 1, so the range is valid.
                            loadChapter(bookShelf!!.durChapter.coerceIn(0, chapters!!.size - 1))
                            if (bookSource != null) {
                                // loadChapter records this same event as well, so each successful
                                // entry records it twice.
                                Statistics.recordEventValue(AppContext.context, "view_content_type", bookSource!!.bookSourceType)
                            }
                        } else {
                            view.showError("进入房间失败")
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onError(e: Throwable) {
                        view.showError(e.message)
                    }
                })
    }

    /**
     * On a cache hit the cached list is emitted at once, and a background refetch runs after
     * termination; it only updates the stored chapters and never reaches the caller. With no
     * cache, the network list is saved as it passes through.
     */
    private fun loadChapterList(bean: com.telrazo.bookshelf.bean.BookShelfBean): Observable<List<com.telrazo.bookshelf.bean.BookChapterBean>> {
        val chapterList = com.telrazo.bookshelf.help.SearchBookConverter.getChapterList(bean.noteUrl)
        return if (chapterList != null && chapterList.size > 0) {
            Observable.just(chapterList).doAfterTerminate({
                try {
                    com.telrazo.bookshelf.model.WebBookModel.getInstance().getChapterList(bean)
                            .doOnNext { bookChapterBeanList -> com.telrazo.bookshelf.help.SearchBookConverter.saveChapterList(bookChapterBeanList) }
                            .compose({ RxSchedulers.applyObservableSchedulers(it) })
                            .subscribe({ }, { err -> err.printStackTrace() })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        } else {
            com.telrazo.bookshelf.model.WebBookModel.getInstance().getChapterList(bean)
                    .doOnNext({ bookChapterBeanList -> com.telrazo.bookshelf.help.SearchBookConverter.saveChapterList(bookChapterBeanList) })
        }
    }

    /**
     * A cached entry counts only if its bookInfoRaw is present; otherwise book info is fetched
     * from the network.
     */
    private fun loadBookInfo(bean: com.telrazo.bookshelf.bean.BookShelfBean): Observable<com.telrazo.bookshelf.bean.BookShelfBean> {
        val cacheBookInfo = com.telrazo.bookshelf.help.SearchBookConverter.getBookShelf(bean.noteUrl)
        return if (cacheBookInfo != null && cacheBookInfo.bookInfoRaw != null) {
            Observable.just(cacheBookInfo)
        } else {
            com.telrazo.bookshelf.model.WebBookModel.getInstance().getBookInfo(bean)
        }
    }

    /**
     * Saves the shelf entry every time, but replaces the stored chapters only for a non-empty
     * list, so an empty fetch keeps the old rows.
     */
    private fun saveChapterList(bean: com.telrazo.bookshelf.bean.BookShelfBean, list: List<com.telrazo.bookshelf.bean.BookChapterBean>): Observable<List<com.telrazo.bookshelf.bean.BookChapterBean>> {
        return Observable.create { e ->
            com.telrazo.bookshelf.help.SearchBookConverter.saveBookShelf(bean)
            if (list.isNotEmpty()) {
                com.telrazo.bookshelf.help.SearchBookConverter.removeChapterList(bean.getNoteUrl())
                com.telrazo.bookshelf.DbHelper.getDaoSession().getBookChapterBeanDao().insertOrReplaceInTx(list)
            }
            e.onNext(list)
            e.onComplete()
        }
    }

    private fun hasPlayableContent(): Boolean {
        return bookSource != null && bookShelf != null && !chapters.isNullOrEmpty()
    }

    /**
     * The runnable runs after the repurchase reply or error, or at once when dispatchRecord cannot
     * submit.
     */
    private fun startRead(runnable: java.lang.Runnable?) {
        dispatchRecord("startRead", null, runnable)
    }

    private fun endRead() {
        dispatchRecord("endRead", null, null)
    }

    /**
     * Clears any pending prompt first, then reports endRead while bookShelf and bookSource are
     * still set.
     */
    override fun detachView() {
        super.detachView()
        disposables2.clear()
        endRead()
    }

    /**
     * Resets the clock that endRead's duration is measured from.
     */
    override fun attachView(iView: BaseView) {
        super.attachView(iView)
        startTime = android.os.SystemClock.elapsedRealtime()
        loadComments()
    }

    /**
     * Appends to comments without clearing, and getComment draws from that list.
     */
    fun loadComments() {
        com.quaranix.valvivel.data.net.ApiRequests.queryComments(1L)
                .compose { RxSchedulers.applyObservableSchedulers(it) }
                .subscribe(object : BaseSubscriber<List<com.telrazo.bookshelf.bean.Comment>>() {
                    override fun onNext(comments: List<com.telrazo.bookshelf.bean.Comment>) {
                        this@LivePlayerPresenter.comments.addAll(comments)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /**
     * E.g. with 3 pooled comments and Math.random() = 0.7, floor(2.1) = 2 removes the third; since
     * random is below 1 the index stays in range. With no comments the pool stays empty and null
     * is returned.
     */
    override fun getComment(): com.telrazo.bookshelf.bean.Comment? {
        if (randomPool.isEmpty()) {
            randomPool.addAll(comments)
        }
        val i = Math.floor(Math.random() * randomPool.size).toInt()
        return if (!randomPool.isEmpty()) randomPool.removeAt(i) else null
    }

    /**
     * The gift is shown only after the balance payment emits; a failure shows a message instead.
     */
    override fun sendGift(mSelectGift: com.telrazo.bookshelf.bean.Gift) {
        com.quaranix.valvivel.data.net.ApiRequests.payBalance(mSelectGift.coin, "金币购买礼物")
                .compose { RxSchedulers.applyObservableSchedulers(it) }
                .subscribe(object : BaseSubscriber<Any>() {
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onNext(t: Any) {
                        view.showGift(mSelectGift)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view.showMessage("购买礼物失败，请稍后再试")
                    }
                })
    }

    /**
     * Logs a missing or zero source id as its own event. It submits only when the shelf, the
     * source and a non-zero id are all present; otherwise it runs the runnable directly so content
     * is still shown.
     */
    fun dispatchRecord(type: String, extra: String?, runnable: java.lang.Runnable?) {
        val source = bookSource
        val sourceId: Long? = source?.bookSourceId
        if (sourceId == null || sourceId == 0L) {
            Statistics.recordEventValue(AppContext.context, "source_id_null", source?.bookSourceUrl)
        }
        if (bookShelf != null && source != null && sourceId != null && sourceId != 0L) {
            // startRead sends a null duration, and other types send whole seconds since attach,
            // e.g. 95,400 ms gives 95.
            val duration: Long? = if (!"startRead".equals(type, ignoreCase = true)) {
                if (startTime == 0L) {
                    0L
                } else {
                    (android.os.SystemClock.elapsedRealtime() - startTime) / 1000
                }
            } else null
            val m = com.quaranix.valvivel.data.net.ApiRequests.submitContent(com.quaranix.valvivel.utils.ContentEventFactory.buildEvent(bookShelf, bookSource?.bookSourceId, type, extra, duration))
                    .compose { RxSchedulers.applyObservableSchedulers(it) }
            // Reports get user feedback toasts, startRead goes through ContentRepurchaseObserver
            // so the reply is stored, and any other type is sent without waiting for the result.
            if (type.equals("report", ignoreCase = true)) {
                m.subscribe(object : BaseSubscriber<ContentRepurchase>() {
                    override fun onNext(o: ContentRepurchase) {
                        Timber.tag(logTag).d("onNext: 上报资源成功")
                        if (type.equals("report", ignoreCase = true)) {
                            com.quaranix.valvivel.utils.ToastUtils.showToast("感谢您的举报，经核实后我们将删除该书籍")
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        disposables.add(d)
                    }

                    override fun showError(e: Throwable) {
                        super.showError(e)
                        if (type.equals("report", ignoreCase = true)) {
                            com.quaranix.valvivel.utils.ToastUtils.showToast("网络失败")
                        }
                    }
                })
            } else if (type.equals("startRead", ignoreCase = true)) {
                m.subscribe(ContentRepurchaseObserver(runnable))
            } else {
                try {
                    m.subscribe({ }, { err -> err.printStackTrace() })
                } catch (e3: Exception) {
                    e3.printStackTrace()
                }

            }
        } else {
            runnable?.run()
        }
    }

    override fun getRepurchase(): ContentRepurchase? {
        return repurchase
    }

    /**
     * A null reply does nothing. Otherwise any pending prompt is cancelled, so at most one is
     * queued, and the prompt is shown after the reply's delay in seconds, or at once when delayed
     * is false.
     */
    override fun setPurchased(delayed: Boolean, contentRepurchase: ContentRepurchase?) {
        if (contentRepurchase != null) {
            disposables2.clear()
            val l: Long = if (delayed) contentRepurchase.delay else 0L
            Observable.just(contentRepurchase).delay(l, java.util.concurrent.TimeUnit.SECONDS)
                    .compose({ RxSchedulers.applyObservableSchedulers(it) })
                    .subscribe(object : BaseSubscriber<ContentRepurchase>() {
                        override fun onNext(t: ContentRepurchase) {
                            view.showPurchase(t, true)
                        }

                        override fun onSubscribe(d: Disposable) {
                            super.onSubscribe(d)
                            disposables2.add(d)
                        }
                    })
        }
    }

    override fun getBookShelf(): com.telrazo.bookshelf.bean.BookShelfBean? {
        return bookShelf
    }

    override fun getChapters(): List<com.telrazo.bookshelf.bean.BookChapterBean>? {
        return chapters
    }

    /**
     * Precondition: index is within chapters.
     */
    private fun loadChapter(index: Int) {
        if (bookSource != null) {
            Statistics.recordEventValue(AppContext.context, "view_content_type", bookSource!!.bookSourceType)
        }
        loadContent(chapters!![index])
    }

    /**
     * Sets chapterIndex and durChapter before fetching, so a retry after a failure targets the
     * same chapter.
     */
    private fun loadContent(bookChapterBean: BookChapterBean) {
        Timber.tag(logTag).d(" = [" + bookChapterBean + "]")
        chapterIndex = bookChapterBean.durChapterIndex
        bookShelf?.setDurChapter(chapterIndex)
        // A cached chapter skips the network; otherwise the content is fetched through
        // WebBookModel.
        val observable: Observable<BookContentBean> = if (SearchBookConverter.isChapterCached(bookChapterBean)) {
            Observable.just(SearchBookConverter.getChapterCache(bookChapterBean))
        } else {
            WebBookModel.getInstance().getBookContent(bookShelf, bookChapterBean, null)
        }
        observable.compose { RxSchedulers.applyObservableSchedulers(it) }
                .subscribe(object : BaseObserver<BookContentBean>() {
                    override fun onNext(t: BookContentBean) {
                        Timber.d("loadContent: " + t.durChapterContent)
                        // Content is shown only inside this runnable, after the startRead reply,
                        // so repurchase already holds the new reply here; a delay of 0 or less
                        // shows the prompt at once.
                        startRead(Runnable {
                            showContent(t.durChapterContent, bookChapterBean)
                            val current = repurchase
                            if (current != null && current.delay <= 0L) {
                                setPurchased(false, repurchase)
                            }
                        })
                    }

                    // The loading indicator stays up until showContent or the observer's error
                    // path hides it.
                    override fun onSubscribe(d: Disposable) {
                        view.showLoading("正在解析内容")
                        disposables.add(d)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view.showError("解析内容失败")
                    }
                })
    }

    /**
     * Progress is saved before the view renders the content; bookChapterBean is not used here.
     */
    private fun showContent(content: String, bookChapterBean: BookChapterBean) {
        view.hideLoading()
        saveProgress()
        view.showBook(content, bookShelf)
    }

    /**
     * Off the main thread, stamps the entry's final date, clears its update flag, persists it and
     * broadcasts update_book_progress with the entry.
     */
    fun saveProgress() {
        if (bookShelf != null) {
            AsyncTask.execute {
                bookShelf!!.setFinalDate(System.currentTimeMillis())
                bookShelf!!.setHasUpdate(false)
                DbHelper.getDaoSession().getBookShelfBeanDao().insertOrReplace(bookShelf)
                RxBus.get().post("update_book_progress", bookShelf)
            }
        }
    }

    override fun getBookSource(): BookSourceBean? {
        return bookSource
    }

    /**
     * Refreshes bookSource from the current entry's tag; it does nothing before bookShelf is set.
     */
    override fun loadData() {
        if (bookShelf != null) {
            bookSource = com.telrazo.bookshelf.model.BookSourceManager.getBookSourceByUrl(bookShelf!!.tag)
        }
    }

    override fun getCurrentIndex(): Int {
        return chapterIndex
    }

    /**
     * With chapters loaded, it reloads the chapter at chapterIndex. Otherwise it reruns
     * handleIntent with an empty Intent, which works only through the bookShelf and bookSource
     * already held; with no entry it shows a toast.
     */
    override fun onRetry() {
        super.onRetry()
        if (chapters != null && chapters!!.size > 0) {
            val chapter = chapters?.get(chapterIndex)
            if (chapter != null) {
                loadContent(chapter)
            }
            return
        }
        if (bookShelf != null) {
            handleIntent(android.content.Intent())
        } else {
            com.quaranix.valvivel.utils.ToastUtils.showToast("发生异常")
        }
    }

    override fun isRxBusEnabled(): Boolean {
        return true
    }

    /**
     * On success it stores the reply and runs the runnable. On error it hides loading and still
     * runs the runnable, so content is shown anyway. It then shows the VIP purchase prompt at once
     * if shouldPromptVip accepts the source's isLimitVip.
     */
    private inner class ContentRepurchaseObserver(private val runnable: Runnable?) : BaseSubscriber<ContentRepurchase>() {
        override fun onNext(t: ContentRepurchase) {
            repurchase = t
            runnable?.run()
        }

        override fun onSubscribe(d: Disposable) {
            super.onSubscribe(d)
            disposables.add(d)
            view.showLoading("校验数据")
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            view.hideLoading()
            runnable?.run()
            if (bookSource != null) {
                if (VipDialogHelper.shouldPromptVip(bookSource!!.isLimitVip)) {
                    setPurchased(false, VideoPlayerPresenter.vipRepurchase())
                }
            }
        }
    }
}
