/*
 * Presenter for a book detail screen. handleIntent resolves the book either from a shelf entry or
 * from a search result; loadChapterList then fetches book info and chapters through WebBookModel,
 * stores them when the book is on the shelf, and asks the view to redraw. addToBookShelf and
 * removeFromBookShelf set the collect flag, save the book, and announce the change on RxBus, while
 * changeBookSource switches to another source and adjusts source weights. searchBook, bookShelf,
 * inBookShelf and chapterList are shared state that these callbacks and RxBus events update.
 * handleIntent or setSearchBook must run before the other calls, which read bookShelf.
 */
package com.telrazo.bookshelf.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.telrazo.bookshelf.DbHelper;
import com.telrazo.bookshelf.base.rx.BaseObserver;
import com.telrazo.bookshelf.bean.BookChapterBean;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.bean.TwoDataBean;
import com.telrazo.bookshelf.b.AppPaths;
import com.telrazo.bookshelf.help.ChangeSourceHelper;
import com.telrazo.bookshelf.help.FileSizeUtil;
import com.telrazo.bookshelf.help.SearchBookConverter;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.model.WebBookModel;
import com.telrazo.bookshelf.model.CurrentSource;
import com.telrazo.bookshelf.utils.RxSchedulers;
import com.telrazo.mvp.CacheManager;
import com.telrazo.mvp.base.BaseView;
import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.contract.BookDetailContract;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class BookDetailPresenter extends BasePresenter<BookDetailContract.BookDetailView> implements BookDetailContract.BookDetailPresenter {
    private SearchBookBean searchBook;
    private BookShelfBean bookShelf;
    /**
     * Boxed Boolean that starts false. handleIntent, setSearchBook (when a stored match exists)
     * and collectBook set it to true; unCollectBook sets it to false.
     */
    private Boolean inBookShelf = false;
    /**
     * Starts empty and is replaced, not filled, by loadChapterList and changeBookSource, so a
     * caller that kept the old reference still holds the old list.
     */
    private List<BookChapterBean> chapterList = new ArrayList<>();
    /**
     * Set only by handleIntent, and 1 when the intent lacks the extra.
     */
    private int openFrom;
    /**
     * Holds the subscriptions from loadChapterList, addToBookShelf and removeFromBookShelf so that
     * detachView can cancel them together.
     */
    private CompositeDisposable disposables;

    public BookDetailPresenter() {
        disposables = new CompositeDisposable();
    }

    @Override
    public void handleIntent(Intent intent) {
        // 1: opened with a book that is already on the bookshelf
        openFrom = intent.getIntExtra("openFrom", 1);
        // data_key names a CacheManager entry; for openFrom 1 it is cast to BookShelfBean, and
        // otherwise to SearchBookBean.
        String dataKey = intent.getStringExtra("data_key");
        if (openFrom == 1) {
            bookShelf = (BookShelfBean) CacheManager.getInstance().get(dataKey);
            // On a cache miss the noteUrl extra is handed to SearchBookConverter.getBook; if that
            // extra is empty the screen finishes and bookShelf stays null.
            if (bookShelf == null) {
                String bookShelfJson = intent.getStringExtra("noteUrl");
                if (TextUtils.isEmpty(bookShelfJson)) {
                    mView.finish();
                    return;
                }
                bookShelf = SearchBookConverter.getBook(bookShelfJson);
            }
            // A book handed over as a shelf book is a stored one.
            inBookShelf = true;
            // Builds a SearchBookBean from the shelf book's tag and its info's origin, source type
            // and source id, so that code reading searchBook also works on this path.
            searchBook = new SearchBookBean(bookShelf.getTag(), bookShelf.getBookInfoBean().getOrigin(),
                    bookShelf.getBookInfoBean().getBookSourceType(), bookShelf.getBookInfoBean().getBookSourceId());
        } else {
            // Any openFrom other than 1 looks up a search result. A null lookup closes the screen
            // in setSearchBook.
            setSearchBook((SearchBookBean) CacheManager.getInstance().get(dataKey));
        }
    }

    @Override
    public void setSearchBook(SearchBookBean searchBook) {
        if (searchBook == null) {
            mView.finish();
            return;
        }
        this.searchBook = searchBook;
        // Looks up stored shelf entries by the result's noteUrl; a null or empty list means the
        // book is not stored, and when several match the first one is used.
        List<BookShelfBean> bookShelfList = SearchBookConverter.getBookList(searchBook.getNoteUrl());
        inBookShelf = (bookShelfList != null && bookShelfList.size() != 0);
        if (this.inBookShelf) {
            bookShelf = bookShelfList.get(0);
        } else {
            // Not stored: converts the search result into a BookShelfBean, which is not saved
            // here, so the screen still has a book to show.
            bookShelf = SearchBookConverter.toBookShelf(searchBook);
        }
    }

    public Boolean isInBookShelf() {
        return inBookShelf;
    }

    @Override
    public int getOpenFrom() {
        return openFrom;
    }

    public SearchBookBean getSearchBook() {
        return searchBook;
    }

    @Override
    public BookShelfBean getBookShelf() {
        return bookShelf;
    }

    @Override
    public List<BookChapterBean> getChapterList() {
        return chapterList;
    }

    @Override
    public void loadChapterList() {
        // Does nothing while bookShelf is null or tagged loc_book, so the view is not asked to
        // redraw in those cases. Otherwise the chain fetches book info, then the chapters for the
        // returned book, then stores them when the book is on the shelf, and only then emits to
        // the subscriber.
        if (bookShelf != null && !"loc_book".equals(bookShelf.getTag()))
            WebBookModel.getInstance().getBookInfo(bookShelf)
                    .flatMap(BookDetailPresenter::fetchChapterList)
                    .flatMap(this::toSaveObservable)
                    .compose(RxSchedulers::applyObservableSchedulers)
                    .subscribe(new BaseObserver() {
                        @Override
                        public void onNext(Object o) {
                            // Raw cast: the save step emits the chapter list as its single item.
                            handleChapters((List) o);
                        }

                        private void handleChapters(List<BookChapterBean> bookChapterBeans) {
                            chapterList = bookChapterBeans;
                            // The header shows either way; an empty list shows the no-catalogue
                            // label.
                            mView.showBookInfo();
                        }

                        @Override
                        public void onError(Throwable th) {
                            th.printStackTrace();
                            mView.showToast("加载失败，请重试");
                            // The header is drawn on failure too, with chapterList left as it was.
                            mView.showBookInfo();
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }
                    });
    }

    /**
     * Takes the book that getBookInfo emitted, so details fetched there are available to
     * getChapterList.
     */
    private static ObservableSource<List<BookChapterBean>> fetchChapterList(BookShelfBean bookShelfBean) throws Exception {
        return WebBookModel.getInstance()
                .getChapterList(bookShelfBean);
    }

    /**
     * Saves against the bookShelf field as it stands when this step runs, not against the book
     * that getBookInfo passed down.
     */
    private ObservableSource<List<BookChapterBean>> toSaveObservable(List<BookChapterBean> bookChapterBeans) throws Exception {
        return createSaveObservable(bookShelf, bookChapterBeans);
    }

    private Observable<List<BookChapterBean>> createSaveObservable(BookShelfBean bookShelfBean, List<BookChapterBean> bookChapterBeans) {
        return Observable.create(e -> saveChapters(bookShelfBean, bookChapterBeans, e));
    }

    /**
     * Writes only for shelf books, reading inBookShelf at run time. The book is saved first; old
     * chapters for its noteUrl are deleted and the new ones inserted in one DAO transaction only
     * when the new list is non-empty, so an empty fetch keeps the stored catalogue. The list is
     * emitted in every case.
     */
    private void saveChapters(BookShelfBean bookShelfBean, List bookChapterBeans, ObservableEmitter e) throws Exception {
        if (inBookShelf) {
            SearchBookConverter.saveBookToShelf(bookShelfBean);
            if (!bookChapterBeans.isEmpty()) {
                SearchBookConverter.delChapterList(bookShelfBean.getNoteUrl());
                DbHelper.getDaoSession().getBookChapterBeanDao().insertOrReplaceInTx(bookChapterBeans);
            }
        }
        e.onNext(bookChapterBeans);
        e.onComplete();
    }


    @Override
    public void addToBookShelf() {
        if (bookShelf != null) {
            // collectBook runs inside Observable.create, so its save happens on whatever scheduler
            // RxSchedulers applies; it either emits true or throws, and a throw lands in onError.
            Observable.create(this::collectBook)
                    .compose(RxSchedulers::applyObservableSchedulers)
                    .subscribe(new BaseObserver() {
                        @Override
                        public void onNext(Object o) {
                            handleResult((Boolean) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            mView.showToast("加入收藏失败!");
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        public void handleResult(Boolean result) {
                            if (result) {
                                // The add_book post also reaches this presenter's own
                                // hadAddOrRemoveBook, which sets bookShelf again and calls
                                // onBookShelfLoaded on the main thread.
                                RxBus.get().post("add_book", bookShelf);
                                mView.updateCollectButton();
                            } else {
                                mView.showToast("加入收藏失败!");
                            }
                        }
                    });
        }
    }

    /**
     * Changes shared state on the emitting thread: sets collect, saves the shelf entry, marks the
     * search result as the current source, and sets inBookShelf before it emits.
     */
    private void collectBook(ObservableEmitter e) throws Exception {
        bookShelf.setCollect(true);
        SearchBookConverter.saveBookToShelf(bookShelf);
        searchBook.setIsCurrentSource(true);
        inBookShelf = true;
        e.onNext(true);
        e.onComplete();
    }


    @Override
    public void removeFromBookShelf() {
        if (bookShelf != null) {
            Observable.create(this::unCollectBook)
                    .compose(RxSchedulers::applyObservableSchedulers)
                    .subscribe(new BaseObserver() {
                        @Override
                        public void onNext(Object o) {
                            handleResult((Boolean) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            mView.showToast("取消收藏失败！");
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        public void handleResult(Boolean result) {
                            if (result) {
                                // remove_book is not one of this presenter's subscribed tags, so
                                // only other subscribers react to it.
                                RxBus.get().post("remove_book", bookShelf);
                                mView.updateCollectButton();
                            } else {
                                mView.showToast("取消收藏失败！");
                            }
                        }
                    });
        }
    }

    /**
     * Keeps the shelf record but saves it with collect false. For cartoon books it also deletes
     * the cache folder made from AppPaths.CACHE_PATH and the folder name derived from the book
     * name and tag.
     */
    private void unCollectBook(ObservableEmitter e) throws Exception {
        bookShelf.setCollect(false);
        SearchBookConverter.saveBookToShelf(bookShelf);
        if (bookShelf.isCartoon()) {
            FileSizeUtil.deleteFile(AppPaths.CACHE_PATH + SearchBookConverter.getCacheFolderName(
                    bookShelf.getBookInfoBean().getName(), bookShelf.getTag()));
        }
        searchBook.setIsCurrentSource(false);
        inBookShelf = false;
        e.onNext(true);
        e.onComplete();
    }

    @Override
    public void changeBookSource(SearchBookBean searchBookBean) {
        // Copies the current book's name and author onto the candidate before switching; there is
        // no null guard, so bookShelf must already be set.
        searchBookBean.setName(bookShelf.getBookInfoBean().getName());
        searchBookBean.setAuthor(bookShelf.getBookInfoBean().getAuthor());
        ChangeSourceHelper.changeBookSource(searchBookBean, bookShelf)
                .subscribe(new BaseObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleSwitchResult((TwoDataBean<BookShelfBean, List<BookChapterBean>>) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mView.showBookInfo();
                        mView.showToast("切换资源失败，请重试");
                    }


                    private void handleSwitchResult(TwoDataBean<BookShelfBean, List<BookChapterBean>> data) {
                        // Announces the old book as removed and the new one as added; this
                        // presenter's own add_book subscriber then also receives the new book on
                        // the main thread.
                        RxBus.get().post("remove_book", bookShelf);
                        RxBus.get().post("add_book", data.getData1());
                        BookDetailPresenter.this.bookShelf = data.getData1();
                        chapterList = data.getData2();
                        mView.showBookInfo();
                        // The new book's tag serves as the source URL for looking up its
                        // BookSourceBean.
                        String bookTag = bookShelf.getTag();
                        try {
                            long now = System.currentTimeMillis();
                            String name = bookShelf.getBookInfoBean().getName();
                            BookSourceBean sourceBean = BookSourceManager.getBookSourceByUrl(bookTag);
                            // switching the same book again within a minute lowers the previous source's weight
                            if (CurrentSource.Instance.getSource() != null && (now - CurrentSource.Instance.getTime() < 60000L)
                                    && CurrentSource.Instance.getName().equals(name))
                                CurrentSource.Instance.getSource().increaseWeight(-450);
                            // Example: book X is switched to source A, then within 60000 ms to
                            // source B. A, still held by CurrentSource, loses 450 weight and is
                            // saved here; then B becomes current and gains its selection weight.
                            // Outside the minute, or for a different book, the previous source is
                            // saved without a change.
                            BookSourceManager.saveBookSource(CurrentSource.Instance.getSource());
                            CurrentSource.Instance.setName(name);
                            CurrentSource.Instance.setTime(now);
                            CurrentSource.Instance.setSource(sourceBean);
                            // Java assertions are usually disabled at runtime, so a null
                            // sourceBean reaches the next line and throws; the catch then logs it,
                            // with CurrentSource already updated.
                            assert sourceBean != null;
                            sourceBean.increaseWeightBySelection();
                            BookSourceManager.saveBookSource(sourceBean);
                        } catch (Exception never) {
                            never.printStackTrace();
                        }

                    }
                });
    }

    @Override
    public void attachView(BaseView iView) {
        super.attachView(iView);
        // Registers for the tags in hadAddOrRemoveBook only after the base attach has run.
        RxBus.get().register(this);
    }

    @Override
    public void detachView() {
        // The base detach unregisters from RxBus first, so no event can reach the view while the
        // subscriptions are being disposed.
        super.detachView();
        // After dispose, the CompositeDisposable disposes anything added to it right away, so
        // subscriptions started after detach are cancelled as soon as they subscribe.
        disposables.dispose();
    }

    /**
     * On the main thread, for add_book and update_book_progress, replaces bookShelf with whatever
     * book was posted, without checking that it is the same title, and hands it to the view.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {@Tag("add_book"),
                    @Tag("update_book_progress")})
    public void hadAddOrRemoveBook(BookShelfBean bookShelfBean) {
        this.bookShelf = bookShelfBean;
        mView.onBookShelfLoaded(bookShelfBean);
    }
}
