/*
 * Runs the text reader screen in a fixed order. handleIntent takes the book from CacheManager
 * under the intent's "bookKey" and its source by tag, loads the chapter list (stored, else fetched
 * and saved) and opens the saved chapter. openChapter reads the cached or fetched text, reports
 * the start of reading and only then hands the text to the view; the server's answer is kept and
 * may schedule the paywall. bookShelf, bookSource, chapters and currentIndex are shared by every
 * method, so the others do little or nothing until handleIntent has filled them.
 */
package com.telrazo.bookshelf.presenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.common.vip.dialog.VipDialogHelper;
import com.quaranix.valvivel.data.bean.ContentRepurchase;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.quaranix.valvivel.utils.ContentEventFactory;
import com.telrazo.bookshelf.DbHelper;
import com.telrazo.bookshelf.base.rx.BaseObserver;
import com.telrazo.bookshelf.bean.BookChapterBean;
import com.telrazo.bookshelf.bean.BookContentBean;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.OpenChapterBean;
import com.telrazo.bookshelf.help.SearchBookConverter;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.model.WebBookModel;
import com.telrazo.bookshelf.presenter.contract.ReadBookContract;
import com.telrazo.bookshelf.utils.RxSchedulers;
import com.telrazo.mvp.CacheManager;
import com.telrazo.mvp.base.BaseView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Drives the text reader: the book from the hand-off cache, its chapters (stored, else from the
 * source), each chapter's text (cached, else from the source through the rule engine), the
 * reading reports to the server and the paywall that its answer schedules, and the progress.
 */
public class ReadBookPresenter extends BasePresenter<ReadBookContract.View> implements ReadBookContract.Presenter {

    /**
     * Both set only in handleIntent; bookSource is looked up by the book's tag and supplies the id
     * for server reports.
     */
    private BookShelfBean bookShelf;
    private BookSourceBean bookSource;
    /**
     * Starts empty so the range checks in openChapter, saveProgress and onRetry hold before
     * loading; replaced as a whole by the loaded list.
     */
    private List<BookChapterBean> chapters = new ArrayList<>();
    /**
     * Set when a chapter is asked for, before its text arrives, so saveProgress records the
     * chapter being opened.
     */
    private int currentIndex;
    /**
     * The last server answer to a start of reading; null until one arrives.
     */
    private ContentRepurchase repurchase;
    private long startTime;
    /**
     * The pending paywall timer, kept apart so a newer chapter's answer replaces it.
     */
    private final CompositeDisposable purchaseTimer = new CompositeDisposable();

    @Override
    public void attachView(BaseView iView) {
        super.attachView(iView);
        // Elapsed real time is not moved by clock changes; onViewDestroyed reports the seconds
        // since this point.
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void handleIntent(Intent intent) {
        String bookKey = intent.getStringExtra("bookKey");
        // A missing key, nothing cached or a cached value of another type leaves the fields as
        // they were.
        Object cached = TextUtils.isEmpty(bookKey) ? null : CacheManager.getInstance().get(bookKey);
        if (cached instanceof BookShelfBean) {
            bookShelf = (BookShelfBean) cached;
            bookSource = BookSourceManager.getBookSourceByUrl(bookShelf.getTag());
        }
        // Both are needed: the source reads chapters and text, the book supplies URLs and
        // progress.
        if (bookShelf == null || bookSource == null) {
            view.showError("资源不存在");
            return;
        }
        view.showLoading();
        Observable.fromCallable(() -> {
                    // A null stored list is treated as empty, so the network branch runs and its
                    // result is saved.
                    List<BookChapterBean> stored = SearchBookConverter.getChapterList(bookShelf.getNoteUrl());
                    return stored == null ? new ArrayList<BookChapterBean>() : stored;
                })
                .flatMap(stored -> stored.isEmpty()
                        ? WebBookModel.getInstance().getChapterList(bookShelf).doOnNext(SearchBookConverter::saveChapterList)
                        : Observable.just(stored))
                .doOnNext(list -> {
                    // The count and last chapter are refreshed from whichever list was used, and
                    // the book is saved before the list reaches the view.
                    bookShelf.setChapterListSize(list.size());
                    if (!list.isEmpty()) {
                        bookShelf.setLastChapterName(list.get(list.size() - 1).getDurChapterName());
                    }
                    SearchBookConverter.saveBookShelf(bookShelf);
                })
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseObserver<List<BookChapterBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Added to the presenter's disposables like every other request here.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<BookChapterBean> list) {
                        chapters = list;
                        if (chapters.isEmpty()) {
                            view.showError("资源加载失败");
                            return;
                        }
                        view.showInBookshelf(bookShelf.getCollect());
                        // A saved position past the end (the list got shorter) opens the last chapter.
                        int index = Math.max(0, Math.min(bookShelf.getDurChapter(), chapters.size() - 1));
                        openChapter(index, bookShelf.getDurChapterPage());
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showError("目录加载失败");
                    }
                });
    }

    @Override
    public void openChapter(int chapterIndex, int pageIndex) {
        // Requests out of range, including any made before the list has loaded, do nothing.
        if (chapterIndex < 0 || chapterIndex >= chapters.size()) {
            return;
        }
        BookChapterBean chapter = chapters.get(chapterIndex);
        currentIndex = chapterIndex;
        // Cached text is read locally; otherwise the source is asked through WebBookModel.
        Observable<BookContentBean> content = SearchBookConverter.isChapterCached(chapter)
                ? Observable.fromCallable(() -> SearchBookConverter.getChapterCache(chapter))
                : WebBookModel.getInstance().getBookContent(bookShelf, chapter, bookSource);
        content.compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseObserver<BookContentBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The loading state shows as soon as the request starts.
                        view.showLoading();
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BookContentBean bookContent) {
                        // The chapter shows once the server has answered the start of reading (or
                        // failed); its answer may schedule the paywall.
                        reportStartRead(() -> {
                            view.showContent();
                            view.showChapter(chapterIndex, chapter.getDurChapterName(),
                                    bookContent.getDurChapterContent(), pageIndex);
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showError("解析内容失败");
                    }
                });
    }

    /**
     * show runs in each of the three outcomes: no source id, an answer or an error, so the chapter
     * does not wait on a missing or failed report.
     */
    private void reportStartRead(Runnable show) {
        Long sourceId = bookSource == null ? null : bookSource.getBookSourceId();
        // Without a source id nothing is reported and the chapter shows anyway.
        if (sourceId == null || sourceId == 0L) {
            show.run();
            return;
        }
        // The start-of-reading event carries the book and source id; the answer is a
        // ContentRepurchase that describes the paywall.
        ApiRequests.submitContent(ContentEventFactory.buildEvent(bookShelf, sourceId, "startRead", null, null))
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber<ContentRepurchase>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ContentRepurchase contentRepurchase) {
                        // Kept before the chapter shows, so getRepurchase already returns this
                        // answer.
                        repurchase = contentRepurchase;
                        show.run();
                        schedulePurchase(contentRepurchase);
                    }

                    /**
                     * A failed check still shows the chapter; a VIP-limited source then asks for
                     * VIP from a non-VIP user.
                     */
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        show.run();
                        if (bookSource != null && VipDialogHelper.shouldPromptVip(bookSource.getIsLimitVip())) {
                            schedulePurchase(vipRepurchase());
                        }
                    }
                });
    }

    /**
     * The paywall shows repurchase.delay seconds after the answer; "none" without a memo shows
     * nothing.
     */
    private void schedulePurchase(ContentRepurchase contentRepurchase) {
        // A paywall pending from an earlier chapter is cancelled first, even when this answer
        // schedules nothing.
        purchaseTimer.clear();
        // Only required "none" with an empty memo schedules nothing; any other required value, or
        // any memo, schedules the paywall: required "vip" with delay 30 shows it 30 seconds later.
        if ("none".equals(contentRepurchase.getRequired()) && TextUtils.isEmpty(contentRepurchase.getMemo())) {
            return;
        }
        purchaseTimer.add(Observable.just(contentRepurchase)
                .delay(contentRepurchase.getDelay(), TimeUnit.SECONDS)
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(r -> view.showPurchase(r, false), Throwable::printStackTrace));
    }

    /**
     * A new local offer with required "vip", used when the check fails for a VIP-limited source
     * and whenever no answer is kept.
     */
    private static ContentRepurchase vipRepurchase() {
        ContentRepurchase vip = new ContentRepurchase();
        vip.setRequired("vip");
        vip.setTitle("会员专享");
        vip.setMemo("开通VIP即可全场免费任意看");
        return vip;
    }

    @Override
    public ContentRepurchase getRepurchase() {
        // Before any answer the VIP offer is returned, so callers never get null.
        return repurchase != null ? repurchase : vipRepurchase();
    }

    @Override
    public void saveProgress(int pageIndex) {
        // Nothing is saved before the book and the list load: currentIndex is 0 then, which fails
        // the size check on an empty list.
        if (bookShelf == null || currentIndex >= chapters.size()) {
            return;
        }
        bookShelf.setDurChapter(currentIndex);
        bookShelf.setDurChapterPage(pageIndex);
        bookShelf.setDurChapterName(chapters.get(currentIndex).getDurChapterName());
        bookShelf.setFinalDate(System.currentTimeMillis());
        // Reading the book clears its update flag.
        bookShelf.setHasUpdate(false);
        // The same object the presenter keeps changing is written and posted, not a copy.
        BookShelfBean book = bookShelf;
        // The database write and the "update_book_progress" event run on AsyncTask's serial
        // executor, off the calling thread.
        AsyncTask.execute(() -> {
            DbHelper.getDaoSession().getBookShelfBeanDao().insertOrReplace(book);
            RxBus.get().post("update_book_progress", book);
        });
    }

    @Override
    public void addToBookshelf() {
        setCollect(true);
    }

    @Override
    public void removeFromBookshelf() {
        setCollect(false);
    }

    /**
     * The flag changes in memory at once; the view and, through RxBus "add_book" or "remove_book",
     * other screens learn of it only after the save succeeds.
     */
    private void setCollect(boolean collect) {
        if (bookShelf == null) {
            return;
        }
        bookShelf.setCollect(collect);
        Observable.fromCallable(() -> {
                    SearchBookConverter.saveBookShelf(bookShelf);
                    return true;
                })
                .compose(RxSchedulers::applyObservableSchedulers)
                // Not tied to the screen: a save asked for while leaving still completes.
                .subscribe(new BaseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean saved) {
                        RxBus.get().post(collect ? "add_book" : "remove_book", bookShelf);
                        view.showInBookshelf(collect);
                    }
                });
    }

    @Override
    public BookShelfBean getBookShelf() {
        return bookShelf;
    }

    @Override
    public List<BookChapterBean> getChapters() {
        return chapters;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Ends the reading: the timer is dropped and the time read is reported.
     */
    @Override
    public void onViewDestroyed() {
        // The paywall timer is cleared even when nothing is reported.
        purchaseTimer.clear();
        Long sourceId = bookSource == null ? null : bookSource.getBookSourceId();
        if (bookShelf == null || sourceId == null || sourceId == 0L) {
            return;
        }
        // Whole seconds, truncated: 125900 ms read reports 125.
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        ApiRequests.submitContent(ContentEventFactory.buildEvent(bookShelf, sourceId, "endRead", null, seconds))
                .compose(RxSchedulers::applyObservableSchedulers)
                .onErrorReturnItem(new ContentRepurchase())
                .subscribe();
    }

    @Override
    public void onRetry() {
        // With chapters the current one is asked for again; otherwise the chapter list is, for the
        // book already held (an intent without "bookKey" keeps it).
        if (!chapters.isEmpty()) {
            openChapter(currentIndex, 0);
        } else if (bookShelf != null) {
            handleIntent(new Intent());
        }
    }

    @Override
    protected boolean isRxBusEnabled() {
        return true;
    }

    /**
     * Chapter picks posted on RxBus under "skipToChapter" run on the main thread and pass the same
     * range check as openChapter.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("skipToChapter")})
    public void skipToChapter(OpenChapterBean openChapterBean) {
        openChapter(openChapterBean.getChapterIndex(), openChapterBean.getPageIndex());
    }
}
