/*
 * Presents a web-page player screen: it loads a saved book by the intent's cache key, resolves the
 * book's source, refreshes book info and chapter list, stores both, and then loads and shows one
 * chapter's content. handleIntent builds that chain and, on success, calls loadChapter;
 * loadContent fetches text from cache or network and, via sendAction("startRead"), waits for the
 * server's repurchase reply before showing it. RepurchaseObserver stores the reply and
 * checkRepurchase schedules a delayed repurchase prompt, with repurchaseDisposables holding only
 * that timer. The fields bookShelf, bookSource, chapters, chapterIndex and startTime are shared by
 * all these steps, so handleIntent must finish before chapter navigation does anything.
 * onViewDestroyed cancels the pending prompt and sends "endRead" with the elapsed reading time.
 */
package com.telrazo.bookshelf.view_valvivel.webpage.player

import android.content.Intent
import android.os.AsyncTask
import android.os.SystemClock
import android.text.TextUtils
import com.e.analytics.Statistics
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.telrazo.mvp.CacheManager
import com.telrazo.mvp.base.BaseView
import com.telrazo.bookshelf.DbHelper
import com.telrazo.bookshelf.base.rx.BaseObserver
import com.telrazo.bookshelf.bean.BookChapterBean
import com.telrazo.bookshelf.bean.BookContentBean
import com.telrazo.bookshelf.bean.BookShelfBean
import com.telrazo.bookshelf.bean.BookSourceBean
import com.telrazo.bookshelf.bean.OpenChapterBean
import com.telrazo.bookshelf.help.AppContext
import com.telrazo.bookshelf.help.SearchBookConverter
import com.telrazo.bookshelf.model.BookSourceManager
import com.telrazo.bookshelf.model.WebBookModel
import com.telrazo.bookshelf.utils.RxSchedulers
import com.telrazo.bookshelf.view_valvivel.video.player.VideoPlayerPresenter
import com.quaranix.valvivel.base.BasePresenter
import com.quaranix.valvivel.base.error.BaseSubscriber
import com.quaranix.valvivel.common.vip.dialog.VipDialogHelper
import com.quaranix.valvivel.data.bean.ContentRepurchase
import com.quaranix.valvivel.data.net.ApiRequests
import com.quaranix.valvivel.utils.ContentEventFactory
import com.quaranix.valvivel.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * 网页播放器的Presenter
 */
class WebpagePlayerPresenter() :
    BasePresenter<WebPlayerContract.View2>(), WebPlayerContract.Presenter {

    /**
     * Replaced as a whole when the load chain emits; until then it is empty, so isReady is false
     * and setPosition ignores every position.
     */
    private var chapters: List<BookChapterBean> = mutableListOf()

    private var bookShelf: BookShelfBean? = null
    private var bookSource: BookSourceBean? = null
    private var repurchase: ContentRepurchase? = null
    /**
     * Taken from the loaded chapter's durChapterIndex, not from the list position; getPosition
     * returns it and onRetry uses it to index chapters.
     */
    private var chapterIndex: Int = 0

    private val tag = "WebpagePlayerPresenter" // 日志

    /**
     * Kept apart from the base disposables so checkRepurchase can cancel a pending prompt without
     * touching running loads.
     */
    private val repurchaseDisposables = CompositeDisposable()

    // 开始阅读当前书籍的时间
    private var startTime: Long = 0L

    override fun handleIntent(intent: Intent) {
        // Emits the cached shelf book only when both it and its source are known; any other case
        // fails with "资源不存在", and the error reaches onError and the view.
        Observable.create { emitter: ObservableEmitter<BookShelfBean> ->
            val bookShelfKey = intent.getStringExtra("bookKey")
            if (!TextUtils.isEmpty(bookShelfKey)) {
                val cacheData = CacheManager.getInstance().get(bookShelfKey)
                if (cacheData is BookShelfBean) {
                    bookShelf = cacheData
                    // A source may already be set by an earlier run or by stopLoading; the cached
                    // book must then carry the same source URL in its tag, otherwise the load is
                    // refused.
                    if (bookSource != null) {
                        if (bookSource!!.bookSourceUrl != bookShelf?.tag) {
                            emitter.onError(Error("资源不存在"))
                            return@create
                        }
                    } else {
                        bookSource = BookSourceManager.getBookSourceByUrl(bookShelf?.tag)
                    }
                }
            }
            // With an empty or missing key (onRetry passes a blank Intent), nothing is replaced
            // and the fields from the last run are checked and reused.
            if (bookShelf == null || bookSource == null) {
                emitter.onError(Error("资源不存在"))
            } else {
                emitter.onNext(bookShelf!!)
                emitter.onComplete()
            }
        }
            .flatMap { shelfBook -> bookInfoObservable(shelfBook) }
            .doOnNext { bookShelf = it }
            .flatMap { shelfBook -> chapterListObservable(shelfBook) }
            .flatMap { chapters -> bookSaveObservable(bookShelf!!, chapters) }
            .compose(RxSchedulers::applyObservableSchedulers)
            .subscribe(object : BaseObserver<List<BookChapterBean>>() {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onNext(chapters: List<BookChapterBean>) {
                    this@WebpagePlayerPresenter.chapters = chapters
                    // isReady also requires a non-empty chapter list, which makes the coerceIn
                    // range below valid; an empty list shows "资源加载失败" instead.
                    if (isReady) {
                        // 获取章节信息成功
                        startTime = SystemClock.elapsedRealtime()
                        // The view gets the book's collect flag, the same value startLoading and
                        // attachListener later set to false and true.
                        view.showLoading(bookShelf!!.collect)
                        view.hideLoading()
                        // The saved durChapter is used as an index into chapters, kept within the
                        // list's range.
                        loadChapter(bookShelf!!.durChapter.coerceIn(0, chapters.size - 1))
                        if (null != bookSource) {
                            Statistics.recordEventValue(
                                AppContext.context,
                                "view_content_type", bookSource!!.bookSourceType
                            )
                        }
                    } else {
                        view.showError("资源加载失败")
                    }
                }

                override fun onError(e: Throwable) {
                    view.showError(e.message)
                }
            })
    }


    /**
     * 获取书籍详情
     * @param shelfBook BookShelfBean
     * @return Observable<BookShelfBean>
     */
    private fun bookInfoObservable(shelfBook: BookShelfBean): Observable<BookShelfBean> {
        val cacheShelf = SearchBookConverter.getBookShelf(shelfBook.noteUrl)
        // The cached book is used only when its raw info is stored; otherwise the info is fetched
        // from the source.
        return if (cacheShelf == null || cacheShelf.bookInfoRaw == null) {
            WebBookModel.getInstance().getBookInfo(shelfBook)
        } else {
            Observable.just(cacheShelf)
        }
    }

    /**
     * 获取章节列表
     * @param shelfBook BookShelfBean
     * @return Observable<MutableList<BookChapterBean>>
     */
    private fun chapterListObservable(shelfBook: BookShelfBean): Observable<MutableList<BookChapterBean>> {
        val oldChapterList = SearchBookConverter.getChapterList(shelfBook.noteUrl)
        // Stored chapters are emitted at once, and the fetch started in doAfterTerminate only
        // refreshes the stored list for later loads; the list already emitted to this screen is
        // not updated.
        return if (oldChapterList != null && oldChapterList.size > 0) {
            Observable.just(oldChapterList)
                .doAfterTerminate {
                    try {
                        WebBookModel.getInstance().getChapterList(shelfBook)
                            .doOnNext { chapterBeanList ->
                                SearchBookConverter.saveChapterList(chapterBeanList)
                            }.compose(RxSchedulers::applyObservableSchedulers)
                            .subscribe({ }, { e -> e.printStackTrace() })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
        } else {
            WebBookModel.getInstance().getChapterList(shelfBook)
                .doOnNext { chapterBeanList ->
                    SearchBookConverter.saveChapterList(chapterBeanList)
                }
        }
    }

    /**
     * 保存书籍信息和章节列表
     * @param book BookShelfBean
     * @param bookChapterList 章节列表
     * @return Observable<MutableList<BookChapterBean>>
     */
    private fun bookSaveObservable(
        book: BookShelfBean,
        bookChapterList: MutableList<BookChapterBean>
    ): Observable<MutableList<BookChapterBean>> {
        return Observable.create { e: ObservableEmitter<MutableList<BookChapterBean>> ->
            SearchBookConverter.saveBookShelf(book)
            // An empty fetched list skips the delete, so the chapters already stored for this book
            // are kept.
            if (bookChapterList.isNotEmpty()) {
                SearchBookConverter.deleteChapterList(book.noteUrl)
                DbHelper.getDaoSession().bookChapterBeanDao.insertOrReplaceInTx(bookChapterList)
            }
            e.onNext(bookChapterList)
            e.onComplete()
        }
    }

    /**
     * 判断资源是否准备好了
     * @return Boolean
     */
    private val isReady: Boolean
        get() {
            // All three must hold before a chapter is loaded or the view shows content.
            return bookSource != null && bookShelf != null && chapters.isNotEmpty()
        }


    /**
     * 发送用户行为
     */
    fun sendAction(action: String, sourceUrl: String?, completion: Runnable?) {
        val currentBookSource = bookSource
        val sourceId = currentBookSource?.bookSourceId

        // A missing or zero source id is recorded as a statistic; the check below then skips the
        // request.
        if (sourceId == null || sourceId == 0L) {
            Statistics.recordEventValue(AppContext.context, "source_id_null", currentBookSource?.bookSourceUrl)
        }

        val bookId = bookShelf
        val sourceId3 = bookSource?.bookSourceId
        // Without a shelf book, source or valid source id, no event is sent, but completion still
        // runs, so loadContent shows the content with no repurchase check.
        if (bookShelf == null || bookSource == null || sourceId == null || sourceId == 0L) {
            completion?.run()
            return
        }

        var durationSec: Long? = null
        // "startRead" sends no duration; every other action sends whole seconds since startTime,
        // or 0 if startTime was never set. Example: started at 5,000 ms elapsed and sent at 95,500
        // ms gives 90 seconds, since integer division drops the remainder.
        if (!"startRead".equals(action, ignoreCase = true)) {
            durationSec = if (startTime == 0L) {
                0
            } else {
                (SystemClock.elapsedRealtime() - startTime) / 1000
            }
        }

        val body = ContentEventFactory.buildEvent(bookId, sourceId3, action, sourceUrl, durationSec)
        val observable =
            ApiRequests.submitContent(body).compose(RxSchedulers::applyObservableSchedulers)
        // The action picks how the reply is handled: "report" shows a toast, "startRead" waits for
        // repurchase data, and anything else is sent without using the reply.
        if ("report".equals(action, ignoreCase = true)) {
            // 如果是在上报资源，那么就显示一个Toast提示用户
            observable.subscribe(object : BaseSubscriber<ContentRepurchase>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    disposables.add(d)
                }

                override fun onNext(o: ContentRepurchase) {
                    Timber.tag(tag).d("onNext: 上报资源成功")
                    if ("report".equals(action, ignoreCase = true)) {
                        ToastUtils.showToast("感谢您的举报，经核实后我们将删除该书籍")
                    }
                }

                override fun showError(e: Throwable) {
                    super.showError(e)
                    if ("report".equals(action, ignoreCase = true)) {
                        ToastUtils.showToast("网络失败")
                    }
                }
            })
        } else if ("startRead".equals(action, ignoreCase = true)) {
            // 如果是在开始播放当前资源，则需要订阅服务器返回的重购数据
            observable.subscribe(RepurchaseObserver(completion))
        } else {
            // 如果是"endRead"和其他的一些请求，则只负责发送请求
            try {
                observable.subscribe({ }, { e -> e.printStackTrace() })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 重购请求
     */
    private inner class RepurchaseObserver(private val completion: Runnable?) : BaseSubscriber<ContentRepurchase>() {
        /**
         * Shows the "校验数据" waiting state until the reply arrives or the request fails.
         */
        override fun onSubscribe(d: Disposable) {
            super.onSubscribe(d)
            disposables.add(d)
            view.showEmpty("校验数据")
        }

        override fun onNext(repurchase: ContentRepurchase) {
            handleRepurchase(repurchase)
        }

        /**
         * The reply is stored before completion runs, so getContentRepurchase returns it as soon
         * as the content is on screen.
         */
        private fun handleRepurchase(repurchase: ContentRepurchase) {
            this@WebpagePlayerPresenter.repurchase = repurchase
            completion?.run()
            checkRepurchase(true, repurchase)
        }

        /**
         * On failure the content is still shown; a fallback VIP repurchase is scheduled only when
         * VipDialogHelper.shouldPromptVip allows it for this source.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
            view.showContent()
            completion?.run()

            // 控制请求失败后的表现
            bookSource?.let {
                val showVip = VipDialogHelper.shouldPromptVip(it.isLimitVip)
                if (showVip) {
                    checkRepurchase(true, VideoPlayerPresenter.vipRepurchase())
                }
            }
        }
    }

    /**
     * Shows the repurchase prompt after the reply's delay in seconds, or at once when execute is
     * false; both callers here pass true. Example: a delay of 30 shows the prompt 30 seconds after
     * the chapter is shown.
     */
    private fun checkRepurchase(execute: Boolean, repurchase: ContentRepurchase) {
        val delaySec = if (execute) repurchase.delay else 0

        // 取消上次的定时任务，确保是最新的数据
        repurchaseDisposables.clear()
        // clear() on the line above disposes any pending timer but leaves the container usable, so
        // only the latest reply can reach the view.
        val observable: Observable<ContentRepurchase> = Observable.just(repurchase).delay(delaySec.toLong(), TimeUnit.SECONDS)

        observable.compose(RxSchedulers::applyObservableSchedulers)
            .subscribe(object : BaseSubscriber<ContentRepurchase>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    repurchaseDisposables.add(d)
                }

                override fun onNext(repurchase: ContentRepurchase) {
                    // 显示需要购买的内容
                    view.showRepurchase(repurchase, false)
                }
            })
    }

    private fun startRead(completion: Runnable) {
        sendAction("startRead", null, completion)
    }

    private fun endRead() {
        sendAction("endRead", null, null)
    }

    /**
     * Before any reply arrives, or after a failed request, the VIP repurchase from
     * VideoPlayerPresenter is returned instead.
     */
    override fun getContentRepurchase(): ContentRepurchase {
        return repurchase ?: VideoPlayerPresenter.vipRepurchase()
    }

    /**
     * Loading a page here sends a "report" event for that URL, which ends in a thank-you or "网络失败"
     * toast.
     */
    override fun loadPage(sourceUrl: String) {
        sendAction("report", sourceUrl, null)
    }

    override fun getBookShelf(): BookShelfBean? {
        return bookShelf
    }

    override fun getChapters(): List<BookChapterBean> {
        return chapters
    }

    /**
     * Positions outside the chapter list are ignored without notice.
     */
    override fun setPosition(position: Int) {
        if (position >= 0 && position < chapters.size) {
            loadChapter(position)
        }
    }

    private fun loadChapter(position: Int) {
        val chapterBean = chapters[position]
        loadContent(chapterBean)
    }

    private fun loadContent(bookChapter: BookChapterBean) {
        chapterIndex = bookChapter.durChapterIndex
        // The index is written into the shelf book so saveBookProgress stores it as the resume
        // point read by handleIntent.
        bookShelf?.durChapter = chapterIndex
        Timber.tag(tag).d(" = [" + bookChapter + "]")
        // A cached chapter skips the network; otherwise the source's rules fetch and parse it.
        val bookContentObservable = if (SearchBookConverter.isChapterCached(bookChapter)) {
            Observable.just(SearchBookConverter.getChapterCache(bookChapter))
        } else {
            WebBookModel.getInstance().getBookContent(bookShelf, bookChapter, null)
        }

        bookContentObservable.compose(RxSchedulers::applyObservableSchedulers)
            .subscribe(object : BaseObserver<BookContentBean>() {
                override fun onSubscribe(d: Disposable) {
                    view.showEmpty("正在解析内容")
                    disposables.add(d)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    view.showError("解析内容失败")
                }

                override fun onNext(bookContent: BookContentBean) {
                    Timber.d("loadContent: ${bookContent.durChapterContent}")
                    // The content is shown only through the startRead callback, so the screen
                    // waits for the repurchase request to succeed or fail first.
                    startRead(Runnable {
                        val content = bookContent.durChapterContent
                        showContent(content, bookChapter)
                    })
                }
            })
    }

    /**
     * Progress is saved each time a chapter is shown, before the view receives the text.
     */
    private fun showContent(content: String, bookChapter: BookChapterBean) {
        view.showContent()
        saveBookProgress()
        view.showBook(content, bookShelf)
    }

    fun saveBookProgress() {
        if (bookShelf != null) {
            // The database write and bus post run on a background thread; the bookShelf!! calls
            // there depend on the field still being non-null when the task runs.
            AsyncTask.execute {
                bookShelf!!.finalDate = System.currentTimeMillis()
                bookShelf!!.hasUpdate = false
                DbHelper.getDaoSession().bookShelfBeanDao.update(bookShelf)
                RxBus.get().post("update_book_progress", bookShelf)
            }
        }
    }

    override fun attachView(iView: BaseView) {
        super.attachView(iView)
    }

    /**
     * Marks the book as not collected, saves it off the main thread, and then posts "remove_book"
     * and updates the view on the main thread.
     */
    override fun startLoading() {
        if (bookShelf != null) {
            Observable
                .create { subscriber: ObservableEmitter<Boolean?> ->
                    bookShelf!!.collect = false
                    SearchBookConverter.saveBookShelf(bookShelf)
                    subscriber.onNext(true)
                    subscriber.onComplete()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    object : BaseObserver<Boolean>() {
                        override fun onNext(aBoolean: Boolean) {
                            RxBus.get().post("remove_book", bookShelf)
                            view.showLoading(false)
                        }

                        override fun onSubscribe(d: Disposable) {
                            disposables.add(d)
                        }
                    })
        }
    }

    /**
     * The collect flag is set at once on the main thread; only the save runs on the io scheduler,
     * after which "add_book" is posted and the callback runs.
     */
    override fun attachListener(callback: CollectCallback?) {
        if (bookShelf != null) {
            bookShelf!!.collect = true
            Observable.create { e: ObservableEmitter<Boolean?>? ->
                SearchBookConverter.saveBookShelf(bookShelf)
                e!!.onNext(true)
                e.onComplete()
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Boolean>() {
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onNext(aBoolean: Boolean) {
                        RxBus.get().post("add_book", bookShelf)
                        callback?.onCollected()
                        view.showLoading(true)
                    }
                })
        }
    }

    /**
     * Resolves the source again from the book's tag, so the next handleIntent compares the cached
     * book against this source.
     */
    override fun stopLoading() {
        if (bookShelf != null) {
            bookSource = BookSourceManager.getBookSourceByUrl(bookShelf!!.tag)
        }
    }

    override fun getPosition(): Int {
        return chapterIndex
    }

    /**
     * Timers are cleared first so no repurchase prompt reaches the closing view; endRead then
     * reports the reading time since the last chapter was loaded.
     */
    override fun onViewDestroyed() {
        super.onViewDestroyed()
        repurchaseDisposables.clear()
        endRead()
    }

    interface CollectCallback {
        fun onCollected()
    }

    /**
     * Receives the "skipToChapter" bus event on the main thread and asks the view to move to that
     * chapter index.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("skipToChapter")])
    fun skipToChapter(openChapterBean: OpenChapterBean) {
        view.setPage(openChapterBean.chapterIndex)
    }

    /**
     * Receives the "recreate" bus event on the main thread; the payload is not used.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("recreate")])
    fun recreate(recreate: Boolean?) {
        view.recreate()
    }

    override fun isRxBusEnabled(): Boolean {
        return true
    }

    /**
     * With chapters loaded, the current chapter is reloaded; otherwise, with a known book, the
     * whole chain is rerun on the stored fields through a blank Intent.
     */
    override fun onRetry() {
        super.onRetry()
        if (chapters.isNotEmpty()) {
            loadContent(chapters[chapterIndex])
        } else if (bookShelf != null) {
            handleIntent(Intent())
        } else {
            ToastUtils.showToast("发生异常")
        }
    }

}
