/*
 * Presenter for a chapter-by-chapter viewer of a book's page content. handleIntent resolves the
 * shelf entry from the cache by its key, then the book source and the chapter list. It fetches or
 * reuses the book info, persists the entry, and loads the saved chapter. Each chapter load fetches
 * content from cache or network, reports a start-read event whose reply may schedule a purchase
 * prompt, then paginates, saves progress, shows the chapter and prefetches the next chapter's page
 * files. bookShelf, bookSource, chapters and currentIndex are shared by every operation, so
 * handleIntent must succeed before chapter, shelf or source-change calls do anything useful.
 */
package com.telrazo.bookshelf.view_valvivel.cartoon.player

import android.content.Intent
import android.os.AsyncTask
import android.os.SystemClock
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.e.analytics.Statistics
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.telrazo.mvp.CacheManager
import com.telrazo.mvp.base.BaseView
import com.telrazo.bookshelf.DbHelper
import com.telrazo.bookshelf.MApplication
import com.telrazo.bookshelf.b.AppPaths
import com.telrazo.bookshelf.base.rx.BaseObserver
import com.telrazo.bookshelf.bean.BookChapterBean
import com.telrazo.bookshelf.bean.BookContentBean
import com.telrazo.bookshelf.bean.BookShelfBean
import com.telrazo.bookshelf.bean.BookSourceBean
import com.telrazo.bookshelf.bean.BookmarkBean
import com.telrazo.bookshelf.bean.DownloadBookBean
import com.telrazo.bookshelf.bean.OpenChapterBean
import com.telrazo.bookshelf.bean.SearchBookBean
import com.telrazo.bookshelf.bean.TwoDataBean
import com.telrazo.bookshelf.help.AppContext
import com.telrazo.bookshelf.help.ContentHelper
import com.telrazo.bookshelf.help.FileSizeUtil
import com.telrazo.bookshelf.help.SearchBookConverter
import com.telrazo.bookshelf.help.ChangeSourceHelper
import com.telrazo.bookshelf.model.BookSourceManager
import com.telrazo.bookshelf.model.CurrentSource
import com.telrazo.bookshelf.model.WebBookModel
import com.telrazo.bookshelf.service.DownloadService
import com.telrazo.bookshelf.utils.FileUtils
import com.telrazo.bookshelf.utils.RxSchedulers
import com.telrazo.bookshelf.view_valvivel.video.player.VideoPlayerPresenter
import com.telrazo.bookshelf.widget.page.TxtChapter
import com.quaranix.valvivel.base.BasePresenter
import com.quaranix.valvivel.base.error.BaseSubscriber
import com.quaranix.valvivel.common.vip.dialog.VipDialogHelper
import com.quaranix.valvivel.data.bean.ContentRepurchase
import com.quaranix.valvivel.data.net.ApiRequests
import com.quaranix.valvivel.utils.ContentEventFactory
import com.quaranix.valvivel.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.io.File
import java.util.ArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

/**
 * Holds the view's book state between calls and is also registered on RxBus through
 * isRxBusEnabled, so the two subscriber methods near the end receive posted events.
 */
class CartoonPlayerHost : BasePresenter<CartoonPlayerContract.CartoonPlayerView>(), CartoonPlayerContract.CartoonPlayerPresenter {

    /**
     * Log tag for Timber; inside openSearchResult a local `tag` holding the book tag shadows it.
     */
    private val tag = "CartoonPlayerPresenter"

    /**
     * Set from elapsedRealtime in attachView. If it is still 0, reportContent sends a read length
     * of 0.
     */
    private var startTime: Long = 0
    /**
     * Holds only the delayed purchase-prompt timer, kept apart from disposables so checkRepurchase
     * can cancel a pending prompt without touching loads; cleared when the view is destroyed.
     */
    private val subscriptions: CompositeDisposable = CompositeDisposable()
    /**
     * Last reply from a successful start-read report; null until one arrives.
     */
    private var currentRepurchase: ContentRepurchase? = null

    override var bookShelf: BookShelfBean? = null
        private set
    override var bookSource: BookSourceBean? = null
        private set
    override var chapters: List<BookChapterBean> = ArrayList()
        private set
    override var currentIndex = 0
        private set

    /**
     * Falls back to VideoPlayerPresenter.vipRepurchase() until a start-read reply has been stored.
     */
    override val repurchase: ContentRepurchase
        get() = if (currentRepurchase != null) {
            currentRepurchase!!
        } else VideoPlayerPresenter.vipRepurchase()

    /**
     * True only when all three pieces handleIntent gathers are present.
     */
    private val isDataReady: Boolean
        get() = bookSource != null && bookShelf != null && chapters.isNotEmpty()

    /**
     * Runs the cache lookup, source resolution and chapter-list fetch inside one Observable, then
     * book info, then persistence, before loading any chapter.
     */
    override fun handleIntent(intent: Intent) {
        Observable.create(ObservableOnSubscribe<BookShelfBean> { emitter ->
            val bookKey = intent.getStringExtra("bookKey")
            // A missing or empty bookKey skips the lookup, so the readiness check below decides
            // alone, using whatever the fields already hold.
            if (!TextUtils.isEmpty(bookKey)) {
                val obj = CacheManager.getInstance().get(bookKey)
                if (obj != null && obj is BookShelfBean) {
                    bookShelf = obj
                    // A source held from an earlier call must match the entry's tag. A mismatch
                    // fails the whole chain instead of pairing the book with another source's
                    // data.
                    if (bookSource != null) {
                        if (bookSource!!.bookSourceUrl != bookShelf?.tag) {
                            emitter.onError(Error("资源不存在"))
                            return@ObservableOnSubscribe
                        }
                    } else {
                        bookSource = BookSourceManager.getBookSourceByUrl(bookShelf?.tag)
                    }
                    // A list already loaded is kept, so a repeated call does not fetch it again.
                    if (chapters.isEmpty())
                        chapters = SearchBookConverter.getChapterList(bookShelf?.noteUrl)
                    // A book not on the shelf has no stored list: it comes from its source, as in the text reader.
                    if (chapters.isEmpty() && bookSource != null)
                        chapters = WebBookModel.getInstance().getChapterList(bookShelf!!).blockingFirst()
                }
            }

            // Emits only when entry, source and a non-empty chapter list are all present; anything
            // missing becomes an error shown by onError below.
            if (bookShelf != null && bookSource != null && chapters.isNotEmpty()) {
                emitter.onNext(bookShelf!!)
                emitter.onComplete()
            } else {
                emitter.onError(Error("资源不存在"))
            }
        }).flatMap(object : Function<BookShelfBean, Observable<BookShelfBean>> {
            override fun apply(bookShelfBean: BookShelfBean): Observable<BookShelfBean> {
                return bookInfoObservable(bookShelfBean)
            }
        }).doOnNext(object : Consumer<BookShelfBean> {
            @Throws(Exception::class)
            override fun accept(bookShelfBean: BookShelfBean) {
                bookShelf = bookShelfBean
                SearchBookConverter.saveBookShelf(bookShelf)
            }
        }).compose { RxSchedulers.applyObservableSchedulers(it) }.subscribe(object : BaseObserver<BookShelfBean>() {

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            override fun onNext(bookShelfBean: BookShelfBean) {
                // Re-checks the fields because the subscriber runs later than the emitting step.
                // Example: durChapter 12 with 10 chapters loads index 9.
                if (isDataReady) {
                    view.showLoading(bookShelf!!.collect)
                    view.showEmpty()
                    // durChapter is used as a position in chapters, kept below chapters.size.
                    loadChapterAt(bookShelf!!.durChapter.coerceAtMost(chapters.size - 1))
                    if (bookSource != null) {
                        Statistics.recordEventValue(AppContext.context, "view_content_type", bookSource!!.bookSourceType)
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
     * Uses the stored copy only when it has bookInfoRaw, so a saved entry without raw info still
     * triggers a network fetch.
     */
    private fun bookInfoObservable(bookShelf: BookShelfBean): Observable<BookShelfBean> {
        val bookShelf2 = SearchBookConverter.findBookShelf(bookShelf.noteUrl)
        return if (null != bookShelf2 && null != bookShelf2.bookInfoRaw) {
            Observable.just(bookShelf2)
        } else WebBookModel.getInstance().getBookInfo(bookShelf)
    }

    /**
     * The runnable is passed through to reportContent, which runs it whether or not the report is
     * sent.
     */
    private fun reportStartRead(runnable: Runnable?) {
        reportContent("startRead", null, runnable)
    }

    private fun endReading() {
        reportContent("endRead", null)
    }

    /**
     * Cancels any pending prompt, sends endRead while startTime is still set, then removes cached
     * chapter folders for a book not on the shelf.
     */
    override fun onViewDestroyed() {
        super.onViewDestroyed()
        subscriptions.clear()
        endReading()
        clearUnsavedCache()
    }

    /**
     * Only for books with collect false: deletes each subdirectory of the book's cache folder and
     * leaves plain files in place.
     */
    private fun clearUnsavedCache() {
        if (bookShelf != null) {
            if (!bookShelf!!.collect) {
                val file = File(AppPaths.CACHE_PATH + SearchBookConverter.getBookDirPath(bookShelf!!.bookInfoBean!!.name, bookShelf!!.tag))
                if (file.isDirectory) {
                    val children = file.list()
                    for (i in children.indices) {
                        val f = File(file.path, children[i])
                        if (f.isDirectory) {
                            FileSizeUtil.deleteFile(f.path)
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks the start of the reading session that endRead measures.
     */
    override fun attachView(iView: BaseView) {
        super.attachView(iView)
        startTime = SystemClock.elapsedRealtime()
    }

    /**
     * Sends one content event of the given type. When the book, the source or a non-zero source id
     * is missing, it logs a statistics event for the missing id, skips the request and still runs
     * the runnable, so a chapter is shown even without reporting.
     */
    override fun reportContent(type: String, chapterUrl: String?, runnable: Runnable?) {
        val sourceId = if (bookSource == null) null else bookSource!!.bookSourceId

        if (sourceId == null || sourceId == 0L) {
            Statistics.recordEventValue(AppContext.context, "source_id_null", if (bookSource == null) null else bookSource!!.bookSourceUrl)
        }
        if (bookShelf == null || bookSource == null || sourceId == null || sourceId == 0L) {
            runnable?.run()
            return
        }

        // Seconds since the view was attached; not sent for "startRead"
        var readLengthArg: Long? = null
        if (!"startRead".equals(type, ignoreCase = true)) {
            // Example: attached 95,400 ms earlier gives (95400)/1000 = 95 seconds.
            readLengthArg = if (startTime == 0L) 0L else (SystemClock.elapsedRealtime() - startTime) / 1000
        }

        // The event carries the shelf entry, source id, event type, optional chapter URL and the
        // read length computed above.
        val observable = ApiRequests.submitContent(
                ContentEventFactory.buildEvent(bookShelf, bookSource?.bookSourceId, type, chapterUrl, readLengthArg))
                .compose { RxSchedulers.applyObservableSchedulers(it) }

        // Three paths: "report" shows a toast on success or failure, "startRead" uses
        // ReadSubscriber to gate pagination, and any other type is sent without waiting for the
        // result.
        if (type.equals("report", ignoreCase = true)) {
            observable.subscribe(object : BaseSubscriber<ContentRepurchase>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    disposables.add(d)
                }

                override fun onNext(contentRepurchase: ContentRepurchase) {
                    Timber.tag(tag).d("onNext: 上报资源成功")
                    if (type.equals("report", ignoreCase = true)) {
                        ToastUtils.showToast("感谢您的举报，经核实后我们将删除该书籍")
                    }
                }

                override fun showError(e: Throwable) {
                    super.showError(e)
                    if (type.equals("report", ignoreCase = true)) {
                        ToastUtils.showToast("网络失败")
                    }
                }
            })
        } else if ("startRead".equals(type, ignoreCase = true)) {
            observable.subscribe(ReadSubscriber(runnable))
        } else {
            // Its disposable is not added to disposables, and any error is only printed.
            try {
                observable.subscribe({ }, { e -> e.printStackTrace() })
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Handles the start-read reply. Pagination runs only after this subscriber sees a result or an
     * error, which is why the view shows a placeholder until then.
     */
    private inner class ReadSubscriber internal constructor(private val runnable: Runnable?) : BaseSubscriber<ContentRepurchase>() {

        override fun onSubscribe(d: Disposable) {
            super.onSubscribe(d)
            disposables.add(d)
            view.showEmpty("校验数据")
        }

        /**
         * Stores the reply so the repurchase getter returns it, paginates, then schedules the
         * prompt after the reply's delay.
         */
        override fun onNext(contentRepurchase: ContentRepurchase) {
            // 获取解锁信息
            currentRepurchase = contentRepurchase
            runnable?.run()
            // 延迟发布解锁请求
            checkRepurchase(true, contentRepurchase)
        }

        /**
         * A failed report still paginates; the VIP prompt is scheduled only when the helper allows
         * it for this source's isLimitVip value.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
            view.showContent()
            runnable?.run()

            if (bookSource != null && VipDialogHelper.shouldPromptVip(bookSource!!.isLimitVip)) {
                checkRepurchase(true, VideoPlayerPresenter.vipRepurchase())
            }
        }
    }

    /**
     * Clearing first leaves at most one pending prompt. Example: delay true with repurchase.delay
     * 5 shows the prompt after 5 seconds, while delay false shows it at once; both callers here
     * pass true.
     */
    private fun checkRepurchase(delay: Boolean, repurchase: ContentRepurchase) {
        subscriptions.clear()
        Observable.just(repurchase).delay(if (delay) repurchase.delay else 0L, TimeUnit.SECONDS).compose { RxSchedulers.applyObservableSchedulers(it) }.subscribe(object : BaseSubscriber<ContentRepurchase>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                subscriptions.add(d)
            }

            override fun onNext(contentRepurchase: ContentRepurchase) {
                view.showPurchase(contentRepurchase, false)
            }
        })
    }

    /**
     * Sends a "report" event carrying the URL; no chapter is loaded.
     */
    override fun loadChapterUrl(chapterUrl: String) {
        reportContent("report", chapterUrl)
    }

    /**
     * Out-of-range selections are ignored; valid ones load by list position.
     */
    override fun selectChapter(selection: Int) {
        if (selection < 0 || selection >= chapters.size) return
        loadChapterAt(selection)
    }

    private fun loadChapterAt(index: Int) {
        loadChapter(chapters[index])
    }

    /**
     * currentIndex comes from the chapter's own durChapterIndex rather than its list position, and
     * it is written back to the entry before content loads.
     */
    private fun loadChapter(chapter: BookChapterBean) {
        currentIndex = chapter.durChapterIndex
        if (bookShelf != null) bookShelf!!.durChapter = currentIndex

        Timber.tag(tag).d(" = [$chapter]")

        val observable: Observable<BookContentBean>

        // 如果缓存过, 则使用缓存
        if (SearchBookConverter.isCached(chapter)) {
            // Cached content is wrapped as it is; only uncached chapters go to the source.
            observable = Observable.just(SearchBookConverter.getCachedContent(chapter))
        } else {        // Get data
            observable = WebBookModel.getInstance().getBookContent(bookShelf, chapter, null)
        }

        observable.compose { RxSchedulers.applyObservableSchedulers(it) }.subscribe(object : BaseObserver<BookContentBean>() {
            override fun onSubscribe(d: Disposable) {
                view.showEmpty("正在解析内容")
                disposables.add(d)
            }

            override fun onNext(bookContentBean: BookContentBean) {
                Timber.d("loadContent: " + bookContentBean.durChapterContent)
                // Pagination waits on the start-read report; see ReadSubscriber.
                reportStartRead(object : Runnable {
                    override fun run() {
                        paginateChapter(bookContentBean.durChapterContent, chapter)
                    }
                })
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view.showError("解析内容失败")
            }
        })
    }

    /**
     * Skips index 0, out-of-range indexes and chapters already cached. Otherwise it fetches the
     * content, splits it into pages and stores each page's content URL as a file, all within the
     * doOnNext step, so the subscriber itself does nothing.
     */
    private fun preloadChapter(index: Int) {
        if (index <= 0 || index >= chapters.size) return
        if (SearchBookConverter.isContentCached(bookShelf?.bookInfoBean?.name, bookShelf?.tag, chapters[index], false)) return
        WebBookModel.getInstance().getBookContent(bookShelf, chapters[index], null).doOnNext(object : Consumer<BookContentBean> {
            override fun accept(bookContentBean: BookContentBean) {
                if (bookShelf == null || bookShelf!!.bookInfoBean == null)
                    return
                val contentList = ContentHelper.paginate(bookContentBean.durChapterContent, index)
                for (page in contentList) {
                    downloadCover(page.content, ContentHelper.getChapterFilePath(bookShelf!!.bookInfoBean!!.name, bookShelf!!.tag, index, chapters[index].durChapterName, page.pageIndex))
                }
            }
        }).compose { RxSchedulers.applyObservableSchedulers(it) }.subscribe(object : BaseObserver<BookContentBean>() {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            override fun onNext(bookContentBean: BookContentBean) {}
        })
    }

    /**
     * An existing file is left as it is. Glide downloads at original size (Int.MIN_VALUE is its
     * original-size marker) and blocks on get(), and the result is then copied to the path. On
     * failure the trace is printed and no file is written, so a later preload tries again.
     */
    private fun downloadCover(url: String, path: String) {
        val file = File(path)
        if (!file.exists()) {
            try {
                val cover = Glide.with(MApplication.getInstance()).asFile()
                        .load(url)
                        .submit(Int.MIN_VALUE, Int.MIN_VALUE).get() as File
                FileUtils.copyFile(cover.path, FileSizeUtil.getFile(path).path)
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Pages the content, saves progress, shows the chapter, then prefetches the one after
     * currentIndex.
     */
    private fun paginateChapter(content: String, chapter: BookChapterBean) {
        view.showContent()

        val contentList = ContentHelper.paginate(content, chapter.durChapterIndex)
        val entry = TxtChapter(chapter.durChapterIndex)
        entry.pageItems = contentList

        saveReadProgress()

        view.showChapter(entry)

        preloadChapter(currentIndex + 1)
    }

    /**
     * Refetches the chapter list from the source and replaces chapters in memory; the message only
     * compares sizes, so a list of the same length counts as having no new chapters.
     */
    override fun pausePlayback() {
        view.showMessage("目录更新中")

        WebBookModel.getInstance().getChapterList(bookShelf)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<BookChapterBean>> {

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onNext(o: List<BookChapterBean>) {
                        if (o.size > chapters.size) {
                            view.showMessage("更新完成,有新章节")
                        } else {
                            view.showMessage("更新完成,无新章节")
                        }
                        chapters = o
                    }

                    override fun onError(e: Throwable) {
                        view.showMessage("目录更新失败")
                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * Stamps the read time, clears hasUpdate and updates the stored entry on an AsyncTask thread,
     * then posts "update_book_progress" for other screens.
     */
    fun saveReadProgress() {
        if (bookShelf != null) {
            AsyncTask.execute(object : Runnable {
                override fun run() {
                    bookShelf!!.finalDate = System.currentTimeMillis()
                    bookShelf!!.hasUpdate = false
                    DbHelper.getDaoSession().bookShelfBeanDao.update(bookShelf!!)
                    RxBus.get().post("update_book_progress", bookShelf)
                }
            })
        }
    }

    /**
     * Goes through setCallback, so the book is put on the shelf first. Only after that does
     * onAdded queue a download of chapters start to end for this book.
     */
    override fun seekTo(start: Int, end: Int) {
        setCallback(object : Callback {

            override fun onAdded() {
                val book = DownloadBookBean()
                book.name = bookShelf?.bookInfoBean?.name
                book.noteUrl = bookShelf?.noteUrl
                book.coverUrl = bookShelf?.bookInfoBean?.coverUrl
                book.start = start
                book.end = end
                book.finalDate = System.currentTimeMillis()

                DownloadService.addDownload(view.context, book)
            }
        })
    }

    /**
     * True when the stored chapterListSize has a chapter after currentIndex. Example:
     * chapterListSize 10 gives true at index 8 and false at 9.
     */
    override val isLoading: Boolean
        get() {
            val hasFurtherContent = bookShelf != null
                    && currentIndex + 1 < bookShelf!!.chapterListSize
            return hasFurtherContent
        }

    /**
     * True for every chapter after the first.
     */
    override val isBookmarked: Boolean
        get() {
            return currentIndex > 0
        }

    /**
     * Takes the book off the shelf: collect false, save, delete cached chapter folders, then post
     * "remove_book" and tell the view it is no longer collected.
     */
    override fun startPlayback() {
        if (bookShelf == null) return
        Observable.create<Boolean> { observableEmitter ->
            bookShelf!!.collect = false
            SearchBookConverter.saveBookShelf(bookShelf)
            clearUnsavedCache()
            observableEmitter.onNext(true)
            observableEmitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<Boolean>() {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            override fun onNext(o: Boolean) {
                RxBus.get().post("remove_book", bookShelf)
                view.showLoading(false)
            }

        })
    }

    /**
     * Sets collect true on the calling thread, saves on io, then posts "add_book" and runs the
     * optional callback on the main thread.
     */
    override fun setCallback(callback: Callback?) {
        if (bookShelf == null) {
            return
        }
        bookShelf!!.collect = true
        Observable.create<Boolean> { observableEmitter ->
            SearchBookConverter.saveBookShelf(bookShelf)
            observableEmitter.onNext(true)
            observableEmitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<Boolean>() {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            override fun onNext(o: Boolean) {
                RxBus.get().post("add_book", bookShelf)
                callback?.onAdded()
                view.showLoading(true)
            }

        })
    }

    /**
     * Switches the current book to the source in searchBook, which is mutated in place to carry
     * the current book's name and author.
     */
    override fun openSearchResult(searchBook: SearchBookBean) {
        if (bookShelf == null || bookShelf!!.bookInfoBean == null) return

        val book = searchBook

        book.name = bookShelf!!.bookInfoBean!!.name
        book.author = bookShelf!!.bookInfoBean!!.author
        // 换源
        ChangeSourceHelper.changeBookSource(searchBook, bookShelf).subscribe(object : BaseObserver<TwoDataBean<BookShelfBean, List<BookChapterBean>>>() {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            // Re-checks because the entry may have gone while the switch was running. The old
            // entry is removed from the shelf and the new one added before the fields are swapped.
            override fun onNext(value: TwoDataBean<BookShelfBean, List<BookChapterBean>>) {
                if (bookShelf == null || bookShelf!!.bookInfoBean == null) return

                RxBus.get().post("remove_book", bookShelf!!)
                RxBus.get().post("add_book", value.data1)

                bookShelf = value.data1
                chapters = value.data2
                val tag = bookShelf!!.tag
                // Re-resolves bookSource from the new entry's tag.
                stopPlayback()

                try {
                    val time = System.currentTimeMillis()
                    val bookName = bookShelf!!.bookInfoBean!!.name
                    val source = BookSourceManager.getBookSourceByUrl(tag)
                    // A switch for the same book within 60,000 ms of the previous one takes 450
                    // off the previously chosen source's weight. Example: a switch 30 s after the
                    // last one for the same title applies the penalty.
                    if (CurrentSource.Instance.source != null && time - CurrentSource.Instance.time < 60000) {
                        if (CurrentSource.Instance.name == bookName) {
                            CurrentSource.Instance.source!!.increaseWeight(-450)
                        }
                    }
                    // The previous source is saved in every case, then the new source becomes the
                    // one remembered, with this book name and time.
                    BookSourceManager.saveBookSource(CurrentSource.Instance.source)
                    CurrentSource.Instance.name = bookName
                    CurrentSource.Instance.time = time
                    CurrentSource.Instance.source = source
                    // If no source is registered for the tag, this throws and is caught below: the
                    // chapter is not reloaded and an error shows.
                    source!!.increaseWeightBySelection()

                    BookSourceManager.saveBookSource(source)

                    // Reloads the chapter at the same index in the new source's list.
                    loadChapterAt(currentIndex)
                } catch (e: Exception) {
                    e.printStackTrace()
                    view.showError("资源加载失败")
                }

            }

            override fun onError(e: Throwable) {
                view.showMessage(e.message)
            }
        })
    }

    /**
     * Bookmark writes run on an AsyncTask thread; nothing reports completion.
     */
    override fun addBookmark(bookmarkBean: BookmarkBean) {
        AsyncTask.execute(object : Runnable {
            override fun run() {
                SearchBookConverter.saveBookmark(bookmarkBean)
            }
        })
    }

    override fun removeBookmark(bookmarkBean: BookmarkBean) {
        AsyncTask.execute(object : Runnable {
            override fun run() {
                SearchBookConverter.deleteBookmark(bookmarkBean)
            }
        })
    }

    /**
     * Refreshes bookSource from the entry's current tag; nothing else is stopped.
     */
    override fun stopPlayback() {
        if (bookShelf != null) {
            bookSource = BookSourceManager.getBookSourceByUrl(bookShelf!!.tag)
        }
    }

    /**
     * Reloads the current chapter when the list is present. Otherwise handleIntent is given an
     * Intent with no bookKey, so it works only from the fields already held.
     */
    override fun onRetry() {
        super.onRetry()
        if (chapters.isNotEmpty()) loadChapter(chapters[currentIndex])
        else if (bookShelf != null) handleIntent(Intent())
        else ToastUtils.showToast("发生异常")
    }

    /**
     * Posted on "skipToChapter" and handled on the main thread; it only moves the view to the
     * given chapter and page.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag(value = "skipToChapter")])
    fun skipToChapter(openChapterBean: OpenChapterBean) {
        view.showProgress(openChapterBean.chapterIndex, openChapterBean.pageIndex)
    }

    /**
     * Posted on "recreate"; the Boolean payload is ignored.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag(value = "recreate")])
    fun recreate(recreate: Boolean?) {
        view.recreate()
    }

    /**
     * Run by setCallback after the book has been saved to the shelf.
     */
    interface Callback {
        fun onAdded()
    }

    override fun isRxBusEnabled(): Boolean {
        return true
    }
}
