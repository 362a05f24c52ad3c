/*
 * Presenter for a book's detail screen. It first resolves the book from the launching Intent,
 * either from a cached shelf entry or noteUrl, or from a cached search result, and fills the
 * shared fields book, searchBook and inBookshelf. Later calls (loadChapters, addToBookshelf,
 * removeFromBookshelf, changeSource) read and replace those fields, so initData must run first.
 * Chapter loading and shelf changes run as Rx chains whose disposables go into
 * compositeDisposable, which detachView disposes. Shelf changes are broadcast on RxBus as
 * "add_book" and "remove_book", and the presenter also listens for "add_book" and
 * "update_book_progress" to push updated books to the view.
 */
package com.quaranix.valvivel.common.detail;

import android.content.Intent;
import android.text.TextUtils;

import com.telrazo.mvp.CacheManager;
import com.telrazo.mvp.impl.IView;
import com.telrazo.bookshelf.DbHelper;
import com.telrazo.bookshelf.b.AppPaths;
import com.telrazo.bookshelf.bean.BookChapterBean;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.bean.TwoDataBean;
import com.telrazo.bookshelf.help.ChangeSourceHelper;
import com.telrazo.bookshelf.help.FileSizeUtil;
import com.telrazo.bookshelf.help.SearchBookConverter;
import com.telrazo.bookshelf.model.WebBookModel;
import com.telrazo.bookshelf.model.CurrentSource;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.utils.RxSchedulers;
import com.quaranix.valvivel.contract.BookDetailContract;
import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.base.error.NetworkErrorSubscriber;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class BookDetailPresenter extends BasePresenter<BookDetailContract.BookDetailView> implements BookDetailContract.Presenter {
    /**
     * Intent extra "type", default 1; the value 1 reads a BookShelfBean from the cache and any
     * other value reads a SearchBookBean.
     */
    private int type;
    /**
     * Boxed Boolean kept in step with the shelf: set by initData/loadBookFromSearch and flipped by
     * the add and remove workers.
     */
    private Boolean inBookshelf = false;
    private SearchBookBean searchBook;
    private BookShelfBean book;
    /**
     * Stays null until a chapter load or a source change delivers a list.
     */
    private List<BookChapterBean> chapters;
    /**
     * Collects subscriptions so that detachView can cancel loads and shelf updates still in
     * flight.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void initData(Intent intent) {
        type = intent.getIntExtra("type", 1);
        String key = intent.getStringExtra("key");
        if (type == 1) {
            // For type 1 the caller must have cached a BookShelfBean under key; the cast fails on
            // any other type.
            book = (BookShelfBean) CacheManager.getInstance().get(key);
            // Cache miss falls back to a lookup by noteUrl; a missing or empty noteUrl closes the
            // screen and returns with book still null.
            if (book == null){
                String noteUrl = intent.getStringExtra("noteUrl");
                if (TextUtils.isEmpty(noteUrl)) {
                    view.finish();
                    return;
                }
                book = SearchBookConverter.getBookShelfByUrl(noteUrl);
            }
            // The type 1 path always counts as shelved and builds a minimal searchBook carrying
            // only noteUrl and tag, so that the add and remove workers have an object to flag.
            inBookshelf = true;
            searchBook = new SearchBookBean();
            searchBook.setNoteUrl(book.getNoteUrl());
            searchBook.setTag(book.getTag());
        } else {
            // A null cache entry makes loadBookFromSearch close the screen.
            loadBookFromSearch((SearchBookBean) CacheManager.getInstance().get(key));
        }
    }

    @Override
    public void loadBookFromSearch(SearchBookBean searchBookBean) {
        if (searchBookBean == null) {
            view.finish();
            return;
        }
        this.searchBook = searchBookBean;
        // A null or empty match list means not shelved, so a fresh BookShelfBean is converted from
        // the search result; otherwise the first stored match is reused.
        List<BookShelfBean> bookShelfBeans = SearchBookConverter.getBookShelfListByUrl(searchBookBean.getNoteUrl());
        inBookshelf = !(bookShelfBeans == null || bookShelfBeans.size() == 0);
        if (inBookshelf) {
            book = bookShelfBeans.get(0);
        } else {
            book = SearchBookConverter.toBookShelf(searchBookBean);
        }
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public BookShelfBean getBook() {
        return book;
    }

    @Override
    public List<BookChapterBean> getChapters() {
        return chapters;
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Runs the base retry handling first, then reloads the chapters.
        loadChapters();
    }

    @Override
    public void loadChapters() {
        // Does nothing without a book or when its tag is "loc_book"; chapters keeps its old value.
        if (book == null || "loc_book".equals(book.getTag())) return;
        // Each stage feeds the next: chapter list request, fetchChapters, persist to the database,
        // mark the current chapter, then the scheduler transformer.
        WebBookModel.getInstance().getChapterList(book)
                .flatMap(BookDetailPresenter::fetchChapters)
                .flatMap(this::persistChapters)
                .map(this::markCurrentChapterRead)
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new NetworkErrorSubscriber<List<BookChapterBean>>(view) {
                    @Override
                    public void onNext(List<BookChapterBean> chapterBeans) {
                        onChaptersLoaded(chapterBeans);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        // Registers the load so detachView can cancel it; super still gets the
                        // disposable first.
                        compositeDisposable.add(disposable);
                    }

                    public void onChaptersLoaded(List<BookChapterBean> chapterBeans) {
                        // Stored before the refresh so that a view reading getChapters sees the
                        // new list.
                        chapters = chapterBeans;
                        ((BookDetailContract.BookDetailView) view).refreshChapters();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Base NetworkErrorSubscriber handling, built with the view, runs before
                        // the stack trace is printed.
                        super.onError(throwable);
                        throwable.printStackTrace();
                    }
                });
    }
    private static ObservableSource fetchChapters(BookShelfBean book) throws Exception {
        return WebBookModel.getInstance().fetchChapters(book);
    }

    private ObservableSource persistChapters(List<BookChapterBean> chapterBeans) throws Exception {
        // Saves against the field book, not against anything carried down the stream.
        return createSaveObservable(book, chapterBeans);
    }

    private List<BookChapterBean> markCurrentChapterRead(List<BookChapterBean> chapterBeans) throws Exception {
        // Example: 10 chapters with durChapter 3 marks index 3, the fourth chapter.
        if (chapterBeans.size() > 0 && book.getDurChapter() < chapterBeans.size()) {
            // Marks the chapter at durChapter as read. A durChapter at or beyond the list size
            // marks nothing.
            chapterBeans.get(book.getDurChapter()).setHasRead(true);
        }
        return chapterBeans;
    }

    private Observable<List<BookChapterBean>> createSaveObservable(BookShelfBean book, List<BookChapterBean> chapterBeans) {
        // The save body runs only when the chain is subscribed, and on the thread chosen by the
        // downstream schedulers.
        return Observable.create(e -> saveChapterList(book, chapterBeans, e));
    }

    private static void saveChapterList(BookShelfBean book, List<BookChapterBean> chapterBeans, ObservableEmitter<List<BookChapterBean>> e) throws Exception {
        // The book is always saved, but stored chapters are replaced only by a non-empty list, so
        // an empty fetch keeps the old chapters.
        SearchBookConverter.saveBook(book);
        if (!chapterBeans.isEmpty()) {
            SearchBookConverter.deleteChapters(book.getNoteUrl());
            DbHelper.getDaoSession().getBookChapterBeanDao().a(chapterBeans);
        }

        // Passes the same list downstream as its single item, then completes.
        e.onNext(chapterBeans);
        e.onComplete();
    }
    //添加书架
    @Override
    public void addToBookshelf() {
        if (book != null) {
            // All state changes happen inside doAddToBookshelf when the Observable is subscribed,
            // not at this call.
            Observable<Boolean> create = Observable.create(e -> doAddToBookshelf(e));
            create.compose(RxSchedulers::applyObservableSchedulers)
                    .subscribe(new BaseSubscriber<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            compositeDisposable.add(disposable);
                        }

                        @Override
                        public void onNext(Boolean isAdded) {
                            onAdded(isAdded);
                        }

                        public void onAdded(Boolean isAdded) {
                            // On true, posts "add_book" with the book to RxBus subscribers (this
                            // presenter's hadAddOrRemoveBook among them), then refreshes the shelf
                            // state on the view.
                            if (isAdded) {
                                RxBus.get().post("add_book", book);
                                view.refreshBookshelfState();
                            } else {
                                view.showToast("加入收藏失败!");
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            throwable.printStackTrace();
                            view.showToast("加入收藏失败!");
                        }
                    });
        }
    }

    private void doAddToBookshelf(ObservableEmitter<Boolean> e) throws Exception {
        // Sets the collect flag and persists it before updating the in-memory flags that the view
        // reads.
        book.setCollect(true);
        SearchBookConverter.saveBook(book);
        searchBook.setIsCurrentSource(true);
        inBookshelf = true;
        e.onNext(true);
        e.onComplete();
    }

    //移除书架
    @Override
    public void removeFromBookshelf() {
        if (book != null) {
            Observable<Boolean> create = Observable.create(e -> doRemoveFromBookshelf(e));
            create.compose(RxSchedulers::applyObservableSchedulers)
                    .subscribe(new BaseSubscriber<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            compositeDisposable.add(disposable);
                        }

                        @Override
                        public void onNext(Boolean isOk) {
                            onRemoved(isOk);
                        }

                        public void onRemoved(Boolean isOk) {
                            if (isOk) {
                                RxBus.get().post("remove_book", book);
                                view.refreshBookshelfState();
                            } else {
                                view.showToast("取消收藏失败！");
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            throwable.printStackTrace();
                            view.showToast("取消收藏失败！");
                        }
                    });
        }
    }

    private void doRemoveFromBookshelf(ObservableEmitter<Boolean> e) throws Exception {
        book.setCollect(false);
        SearchBookConverter.saveBook(book);
        // Cartoon books also lose their cache, at AppPaths.bookCachePath plus a file name built
        // from the book name and tag.
        if (book.isCartoon()) {
            FileSizeUtil.deleteCache(AppPaths.bookCachePath + SearchBookConverter.buildCacheFileName(book.getBookInfoBean().getName(), book.getTag()));
        }
        searchBook.setIsCurrentSource(false);
        inBookshelf = false;
        e.onNext(true);
        e.onComplete();
    }

    @Override
    public void changeSource(SearchBookBean searchTable) {
        // Copies the current book's name and author onto the chosen result before the helper
        // builds the switched book.
        searchTable.setName(book.getBookInfoBean().getName());
        searchTable.setAuthor(book.getBookInfoBean().getAuthor());
        ChangeSourceHelper.changeSource(searchTable, book)
                .subscribe(new BaseSubscriber<TwoDataBean<BookShelfBean, List<BookChapterBean>>>() {
                    @Override
                    public void onNext(TwoDataBean<BookShelfBean, List<BookChapterBean>> bean) {
                        onChanged(bean);
                    }

                    public void onChanged(TwoDataBean<BookShelfBean, List<BookChapterBean>> bean) {
                        // Both posts happen before book is reassigned, so "remove_book" carries
                        // the old book and "add_book" the new one.
                        RxBus.get().post("remove_book", book);
                        RxBus.get().post("add_book", bean.getData1());
                        book = bean.getData1();
                        chapters = bean.getData2();
                        view.refreshChapters();
                        String tag = book.getTag();
                        try {
                            // Holds milliseconds despite its name; the 60 * 1000 window below is
                            // therefore 60 seconds.
                            long nowSecond = System.currentTimeMillis();
                            String now = book.getBookInfoBean().getName();
                            BookSourceBean novelSource = BookSourceManager.getBookSource(tag);
                            // Penalty applies only when a previous source is recorded, it was
                            // chosen less than 60,000 ms ago, and it was for the same book name.
                            // Example: a switch at t=0 and another for the same name at t=30,000
                            // costs the earlier source 450; a switch at t=61,000 does not.
                            if (CurrentSource.record.getSource() != null && (nowSecond - CurrentSource.record.getTime()) < 60 * 1000 && CurrentSource.record.getName().equals(now)) {
                                //60s内未切换下一源即放弃前源
                                CurrentSource.record.getSource().increaseWeight(-450); //放弃旧源惩罚
                            }
                            // The previous source is saved whether or not it was penalized.
                            BookSourceManager.saveBookSource(CurrentSource.record.getSource());
                            // The record now holds this book name, time and new source, for the
                            // next switch to compare against.
                            CurrentSource.record.setName(now);
                            CurrentSource.record.setTime(nowSecond);
                            CurrentSource.record.setSource(novelSource);
                            //提升新源权重
                            assert novelSource != null;
                            // Raises the new source's weight through selection and persists it.
                            novelSource.increaseWeightBySelection(); //切换进新源
                            BookSourceManager.saveBookSource(novelSource);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        // On failure the view redraws the unchanged chapters and shows a retry
                        // toast.
                        view.refreshChapters();
                        view.showToast("切换资源失败，请重试");
                    }
                });
    }


    @Override
    public void attachView(IView iView) {
        super.attachView(iView);
    }

    @Override
    public void detachView() {
        // A disposed CompositeDisposable also disposes anything added later, so shelf actions
        // after detach are cancelled as soon as they subscribe.
        compositeDisposable.dispose();
    }

    // 注册RxBus
    @Override
    protected boolean isRxBusEnabled() {
        // Returning true turns on RxBus registration in the base class, which the @Subscribe
        // method below needs.
        return true;
    }

    @Subscribe(tags = {
            @Tag("add_book"),
            @Tag("update_book_progress")
    })
    public void hadAddOrRemoveBook(BookShelfBean book) {
        view.updateBook(book);
    }
}
