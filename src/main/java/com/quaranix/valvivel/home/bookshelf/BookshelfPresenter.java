/*
 * Presents the bookshelf screen: it loads the saved or collected books for one group, shows them,
 * and then, if the preference, connectivity and download checks pass, refreshes their chapter
 * lists and queues downloads of uncached chapters. loadBooks leads to startUpdate, which starts
 * several updateNext chains that share updateIndex and bookShelfList. The last chain to run past
 * the end reports failures and hands off to cacheChaptersAsync. Add, delete and hot-read loading
 * save beans through SearchBookConverter, and RxBus events are passed straight on to the view.
 * Every subscription goes into one CompositeDisposable that unsubscribe disposes.
 */
package com.quaranix.valvivel.home.bookshelf;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.feijinetwork.xiaoshuo.R;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.telrazo.bookshelf.DbHelper;
import com.telrazo.bookshelf.MApplication;
import com.telrazo.bookshelf.b.AppPaths;
import com.telrazo.bookshelf.bean.BookChapterBean;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.DownloadBookBean;
import com.telrazo.bookshelf.help.FileSizeUtil;
import com.telrazo.bookshelf.help.SearchBookConverter;
import com.telrazo.bookshelf.model.WebBookModel;
import com.telrazo.bookshelf.model.content.WebBook;
import com.telrazo.bookshelf.service.DownloadService;
import com.telrazo.bookshelf.utils.NetworkUtils;
import com.telrazo.bookshelf.utils.RxSchedulers;
import com.quaranix.valvivel.contract.BookShelfContract;
import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.data.bean.HotRead;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class BookshelfPresenter extends BasePresenter<BookShelfContract.BookShelfContractView> implements BookShelfContract.BookShelfContractPresenter {

    /**
     * Number of update chains startUpdate runs in parallel; updateNext's end test depends on this
     * value.
     */
    private int updateBatchSize = 6;
    /**
     * Set to -1 by each startUpdate so the first updateNext call claims index 0. It is shared by
     * all chains and changed only there and inside synchronized updateNext.
     */
    private int updateIndex = -1;
    /**
     * Names of books whose chapter refresh failed during the current pass; cleared once they are
     * shown in a toast.
     */
    private List<String> failedNames = new ArrayList<>();
    /**
     * Snapshot of the list last shown, copied in by startUpdate; the update chains and the chapter
     * download both read it.
     */
    private List<BookShelfBean> bookShelfList = new ArrayList<>();
    private final SharedPreferences preferences;
    private CompositeDisposable disposables6 = new CompositeDisposable();
    private String groupId;

    public BookshelfPresenter(String groupId) {
        this.groupId = groupId;
        preferences = MApplication.getInstance().getSharedPreferences("CONFIG", 0);
    }

    /**
     * Disposes every subscription made so far. A CompositeDisposable stays disposed, so any
     * subscription added to it later is disposed at once.
     */
    public void unsubscribe() {
        disposables6.dispose();
    }



    @Override
    public void loadBooks(String type) {
        // The lookup runs inside Observable.create so the database reads happen on the scheduler
        // set by applyObservableSchedulers, and the result is shown in onNext.
        Observable.create(e -> emitBooks(type, e))
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        displayBooks((List<BookShelfBean>) o);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables6.add(d);
                    }

                    // Shows the list first, then starts a chapter refresh only if downloads are
                    // allowed, the auto-refresh preference is on (it defaults to canDownload) and
                    // the network is up.
                    public void displayBooks(List<BookShelfBean> list) {
                        view.showBooks(list);
                        boolean auto = preferences.getBoolean(MApplication.getInstance().getString(R.string.pk_auto_refresh), AppPrefs.canDownload());
                        if (!AppPrefs.canDownload() || !auto||!NetworkUtils.isNetworkAvailable()) {
                            return;
                        }
                        startUpdate(list);
                    }
                });
    }

    /**
     * Both lists are always read. type "0" keeps the shelf list and any other value uses the
     * collected list. A null result becomes an empty list, so onNext never gets null.
     */
    private void emitBooks(String type, ObservableEmitter e) throws Exception {
        List<BookShelfBean> list =  SearchBookConverter.getBookShelfList(groupId);
        List<BookShelfBean> list1 = SearchBookConverter.getCollectedBookList(groupId);
        if(!type.equals("0")){
            list = list1;
        }

        if (list == null) {
            list = new ArrayList<>();
        }
        e.onNext(list);
        e.onComplete();

    }

    @Override
    public void loadHotReads() {
        // Asks for hot reads for this group, page 0, with no further filters.
        ApiRequests.queryHotReads(groupId, 0, null, null)
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        displayHotReads((List<HotRead>) o);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);

                        disposables6.add(d);
                    }

                    // Keeps at most the first five hot reads, marks each one collected and saves
                    // it before showing them. A list of seven therefore saves and shows only five.
                    public void displayHotReads(List<HotRead> list) {
                        List<BookShelfBean> bookShelfBeanList = new ArrayList<>();
                        for (HotRead bean : list) {
                            if (bookShelfBeanList.size() >= 5) {
                                break;
                            }
                            BookShelfBean bookShelfBean = SearchBookConverter.toBookShelfBean(bean);
                            bookShelfBean.setCollect(true);
                            SearchBookConverter.saveBookShelf(bookShelfBean);
                            bookShelfBeanList.add(bookShelfBean);
                        }

                        view.showBooks(bookShelfBeanList);
                    }
                });

    }

    /**
     * Resets the shared index and copies the list, then starts updateBatchSize chains. If the view
     * has no context or the list is empty, no chain starts and no chapter download follows.
     */
    private void startUpdate(List<BookShelfBean> list) {
        updateIndex = -1;
        bookShelfList.clear();
        bookShelfList.addAll(list);
        if (view.getContext() != null && bookShelfList != null && bookShelfList.size() > 0) {
            for (int i = 1; i <= updateBatchSize; i++) {
                updateNext();
            }
        }
    }

    // Updates the next book in the list; several of these chains run at once, and the last one
    // to pass the end reports failed books and starts caching chapters.
    private synchronized void updateNext() {
        // Each call claims the next index. With 10 books and 6 chains, calls 0–9 handle the books
        // and calls 10–15 each end one chain.
        updateIndex++;
        if (updateIndex < bookShelfList.size()) {
            BookShelfBean bookShelfBean = bookShelfList.get(updateIndex);
            // Local books, books with updates turned off and group 3 books are skipped, but the
            // chain still moves on by calling updateNext.
            if (!bookShelfBean.getTag().equals("loc_book")
                    && bookShelfBean.getAllowUpdate()
                    && bookShelfBean.getGroup() != 3) {
                // Value is not used later in this method.
                int curSize = bookShelfBean.getChapterListSize();
                // Fetches the chapter list, saves it through saveUpdatedBook, and continues the
                // chain from onNext or onError.
                WebBookModel.getInstance().getChapterList(bookShelfBean)
                        .flatMap(list -> saveUpdatedBook(bookShelfBean, list)).compose(RxSchedulers::applyObservableSchedulers)
                        .subscribe(new Observer<BookShelfBean>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables6.add(d);
                            }

                            @Override
                            public void onNext(BookShelfBean bookShelfBean) {
                                // The book has been saved; any error message on it is shown and
                                // cleared before this chain claims the next index.
                                onBookUpdated(bookShelfBean);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A NoSourceThrowable records no failure, but the chain still
                                // moves on, so the pass reaches its end.
                                if (!(e instanceof WebBook.NoSourceThrowable)) {
                                    failedNames.add(bookShelfBean.getBookInfoBean().getName());
                                }
                                bookShelfBean.setLoading(false);
                                updateNext();
                            }


                            @Override
                            public void onComplete() {

                            }


                            public void onBookUpdated(BookShelfBean bean) {
                                if (bean.getErrorMsg() != null) {
                                    view.showToast(bean.getErrorMsg());
                                    bean.setErrorMsg(null);
                                }
                                updateNext();
                            }
                        });
            } else {
                updateNext();
            }
        } else if (updateIndex >= (bookShelfList.size() + updateBatchSize - 1)) {
            if (failedNames.size() > 0) {
                String tips = TextUtils.join("、", failedNames) + " 更新失败！";
                view.showToast(tips);
                failedNames.clear();
            }
            // Queues up to 10 uncached chapters for each book that has updates.
            cacheChaptersAsync(10, true);
        }
    }

    private ObservableSource<BookShelfBean> saveUpdatedBook(BookShelfBean bookShelfBean, List book) throws Exception {
        return buildSaveChapters(bookShelfBean, book);
    }

    /**
     * Does nothing if the view has no context. Otherwise the download queueing runs off the main
     * thread.
     */
    private void cacheChaptersAsync(final int cacheChapter, final boolean onlyUpdated) {
        if (bookShelfList == null || view.getContext() == null) return;
        AsyncTask.execute(() -> downloadUncached(onlyUpdated, cacheChapter));
    }

    private void downloadUncached(boolean onlyUpdated, int cacheChapterNum) {
        // Walks over a copy, so a new startUpdate that clears bookShelfList during the loop does
        // not disturb this pass.
        for (BookShelfBean bookShelfBean : new ArrayList<>(bookShelfList)) {
            if (bookShelfBean.getTag().equals("loc_book")) {
                continue;
            }
            if (onlyUpdated && !bookShelfBean.getHasUpdate()) {
                continue;
            }
            // Searches from the current reading chapter forward and queues a single download per
            // book, starting at the first uncached chapter.
            List<BookChapterBean> downloadList = SearchBookConverter.getChapterList(bookShelfBean.getNoteUrl());
            if (downloadList.size() > bookShelfBean.getDurChapter()) {
                for (int i = bookShelfBean.getDurChapter(); i < downloadList.size(); i++) {
                    if (!downloadList.get(i).getHasCache(bookShelfBean.getBookInfoBean())) {
                        DownloadBookBean downloadBookBean = new DownloadBookBean();
                        downloadBookBean.setName(bookShelfBean.getBookInfoBean().getName());
                        downloadBookBean.setNoteUrl(bookShelfBean.getNoteUrl());
                        downloadBookBean.setCoverUrl(bookShelfBean.getBookInfoBean().getCoverUrl());
                        downloadBookBean.setStart(i);
                        // The end is capped at cacheChapterNum chapters. Example: 20 chapters,
                        // first uncached chapter 5, limit 10 gives start 5 and end min(19, 14) =
                        // 14. A limit of zero or less runs to the last chapter.
                        int end = downloadList.size() - 1;
                        if (cacheChapterNum > 0) {
                            end = Math.min(end, i + cacheChapterNum - 1);
                        }
                        downloadBookBean.setEnd(end);
                        downloadBookBean.setFinalDate(System.currentTimeMillis());
                        DownloadService.addDownload(view.getContext(), downloadBookBean);
                        break;
                    }
                }
            }
        }
    }

    private Observable<BookShelfBean> buildSaveChapters(BookShelfBean bookShelfBean, List<BookChapterBean> book) {
        return Observable.create(e -> {
            saveBookChapters(book, bookShelfBean, e);
        });
    }

    /**
     * An empty chapter list leaves the stored chapters as they are. Otherwise the old rows are
     * deleted before the new list is inserted in one transaction. The bean is always emitted so
     * the update chain moves on.
     */
    private static void saveBookChapters(List<BookChapterBean> book, BookShelfBean bookShelfBean, ObservableEmitter e) throws Exception {
        if (!book.isEmpty()) {
            SearchBookConverter.deleteChapterList(bookShelfBean.getNoteUrl());
            SearchBookConverter.saveBookShelf(bookShelfBean);
            DbHelper.getDaoSession().getBookChapterBeanDao().insertOrReplaceInTx(book);
        }
        e.onNext(bookShelfBean);
        e.onComplete();
    }

    @Override
    public void deleteBook(BookShelfBean bookShelfBean) {
        // Observable.just(1) only moves clearBookCache onto the background scheduler. The 1 passes
        // through unchanged to onNext.
        Observable.just(1)
                .map(integer -> clearBookCache(bookShelfBean, integer))
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onDeleteSuccess((Integer) o);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables6.add(d);
                    }

                    public void onDeleteSuccess(Integer integer) {
                        ToastUtils.showToast("删除成功");
                        view.onBookRemoved(bookShelfBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Removes the book from the shelf by clearing its collect flag and saving, not by deleting the
     * row. Only cartoon books also lose their cache folder.
     */
    private static Integer clearBookCache(BookShelfBean bookShelfBean, Integer integer) throws Exception {
        bookShelfBean.setCollect(false);
        SearchBookConverter.saveBookShelf(bookShelfBean);
        if (bookShelfBean.isCartoon()) {
            FileSizeUtil.deleteFile(AppPaths.CACHE_PATH + SearchBookConverter.getBookFolderName(bookShelfBean.getBookInfoBean().getName(), bookShelfBean.getTag()));
        }
        return integer;
    }

    @Override
    public void addBook(BookShelfBean bookShelfBean) {
        // Same pattern as deleteBook: the save runs on the background scheduler, and success has
        // no visible effect.
        Observable.just(1)
                .map(integer -> saveBook(bookShelfBean, integer))
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onSaveSuccess((Integer) o);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables6.add(d);
                    }

                    public void onSaveSuccess(Integer integer) {
                    }
                });

    }

    private static Integer saveBook(BookShelfBean bookShelfBean, Integer integer) throws Exception {
        SearchBookConverter.saveBookShelf(bookShelfBean);
        return integer;
    }

    @Override
    protected boolean isRxBusEnabled() {
        return true;
    }


    /**
     * The handlers below only pass bus events on to the matching view callbacks.
     */
    @Subscribe(
            tags = {@Tag(
                    value = "update_book_progress"
            )}
    )
    public void onUpdateReadProgress(BookShelfBean book) {
        view.onBookChanged(book);
    }


    @Subscribe(
            tags = {@Tag(
                    value = "add_book"
            )}
    )
    public void addBookShelf(BookShelfBean bookShelfBean){
        view.onBookAdded(bookShelfBean);
    }


    @Subscribe(
            tags = {@Tag(
                    value = "remove_book"
            )}
    )
    public void removeBookShelf(BookShelfBean bookShelfBean) {
       view.onBookRemoved(bookShelfBean);
    }



    @Subscribe(
            tags = {@Tag(
                    value = "sign_out_success_refresh_view"
            )}
    )
    public void refreshViewAfterSignOut(String message) {
        view.onRefresh();
    }


    /**
     * Delivered on the main thread. Only a position above zero triggers a reload.
     */
    @Subscribe(
            tags = {@Tag(
                    value = "source_sync_success"
            )},
            thread = EventThread.MAIN_THREAD
    )
    public void refreshBookSourceToTop(Integer position) {
        if(position>0){
            view.onRefresh();
        }
    }

}
