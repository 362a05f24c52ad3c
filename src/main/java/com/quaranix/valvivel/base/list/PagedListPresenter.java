/*
 * Keeps one growing list of items and loads it page by page from the Observable that the
 * subclass's createSource returns. loadFirstPage, refresh and loadMore set the paging counters and
 * call requestPage with load type 1, 2 or 3. The subscriber then runs onLoadStart, followed by
 * onLoadSuccess or onLoadFail. These update items, the view's state, the adapter and the optional
 * LoadCallback. The loading and endReached flags they set feed canLoadMore, which list screens
 * check before asking for another page.
 */
package com.quaranix.valvivel.base.list;

import com.telrazo.bookshelf.utils.RxSchedulers;
import com.telrazo.mvp.base.BaseView;
import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.base.StatefulView;
import com.quaranix.valvivel.base.error.BaseSubscriber;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import timber.log.Timber;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Load types: 1 = first page, 2 = refresh, 3 = next page.
 */
public abstract class PagedListPresenter<V extends RecyclerListView & BaseView & StatefulView, T>
        extends BasePresenter<V> implements PagingContract<T> {
    /**
     * getItems returns this very list, so the adapter and the presenter share it. Each change here
     * is paired with an adapter notification.
     */
    protected final List<T> items = new ArrayList<>();

    /**
     * startIndex and pageIndex are set before each request, so createSource can read them through
     * the getters. loadedPageCount counts only pages that brought data.
     */
    private int startIndex;
    private int pageIndex;
    private int loadedPageCount;

    private boolean loading;
    private boolean endReached;
    private LoadCallback loadCallback;

    public abstract Observable<List<T>> createSource();

    public int getStartIndex() {
        return startIndex;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void loadFirstPage() {
        startIndex = 0;
        pageIndex = 0;
        loadedPageCount = 0;
        requestPage(1);
    }

    @Override
    public void loadMore() {
        // After two non-empty pages totalling 40 items, this asks for pageIndex 2 at startIndex
        // 40. An empty page does not raise loadedPageCount, so the same index is asked for again
        // next time.
        pageIndex = loadedPageCount;
        startIndex = items.size();
        requestPage(3);
    }

    @Override
    public void refresh() {
        startIndex = 0;
        pageIndex = 0;
        loadedPageCount = 0;
        requestPage(2);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void onRetry() {
        super.onRetry();
        loadFirstPage();
    }

    private void requestPage(int loadType) {
        // Emptied before the new request's subscription is added to it in onSubscribe.
        disposables.clear();
        createSource()
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber<List<T>>() {
                    // Tracks, for this request only, whether onNext was reached at all.
                    boolean empty = true;

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                        loading = true;
                        onLoadStart(loadType);
                    }

                    @Override
                    public void onNext(List<T> datas) {
                        handleData(datas);
                    }

                    // Each emitted list is handled on its own, so with load type 1 or 2 a second
                    // emission replaces the first one's items.
                    public void handleData(List<T> datas) {
                        empty = false;
                        onLoadSuccess(datas, loadType);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        loading = false;
                        onLoadFail(e, loadType);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        loading = false;
                        // a source that completes without emitting counts as an empty page
                        if (empty) {
                            onLoadSuccess(Collections.<T>emptyList(), loadType);
                        }
                    }

                    @Override
                    protected boolean shouldShowError() {
                        return false;
                    }
                });
    }

    protected void onLoadStart(int loadType) {
        Timber.d("onLoadStart:@%s loadType %s mPagetIndex %s mStartIndex %s "
                , hashCode(), loadType, pageIndex, startIndex);
        boolean isLoadCallbackNotNull = loadCallback != null;
        // A load type other than 1, 2 or 3 changes nothing here.
        switch (loadType) {
            case 3:
                view.showContent();
                if (isLoadCallbackNotNull) {
                    loadCallback.onLoadMoreStart();
                }
                break;
            case 2:
                // On refresh the current items stay visible; the empty state shows only when there
                // is nothing to keep.
                if (isEmpty(items)) {
                    view.showEmpty(null);
                    if (isLoadCallbackNotNull) {
                        loadCallback.onLoadComplete();
                    }
                } else {
                    view.showContent();
                }
                break;
            case 1:
                // A first load always starts from the empty state, whatever items are held.
                view.showEmpty(null);
                if (isLoadCallbackNotNull) {
                    loadCallback.onLoadComplete();
                }

                break;
        }
    }

    private boolean isEmpty(List<T> items) {
        return items == null || items.size() == 0;
    }

    protected void onLoadFail(Throwable e, int loadType) {
        Timber.d("onLoadFail:@%s loadType %s fail %s", hashCode(), loadType,
                e.getMessage());

        switch (loadType) {
            case 3:
                // A failed next page is reported only to the callback, so the items already shown
                // stay on screen.
                if (loadCallback != null) {
                    loadCallback.onLoadError("加载失败");
                }
                break;
            case 2:
                // A failed refresh shows the error only over an empty list, and the spinner is
                // stopped either way.
                if (isEmpty(items)) {
                    // An unresolvable host gets a fixed message; any other error shows its own
                    // message, which can be null.
                    if (e instanceof UnknownHostException) {
                        view.showError("网络连接出小差，换个网络试试。");
                    } else {
                        view.showError(e.getMessage());
                    }
                }
                view.stopRefreshing();
                break;
            case 1:
                if (e instanceof UnknownHostException) {
                    view.showError("网络连接出小差，换个网络试试。");
                } else {
                    view.showError(e.getMessage());
                }
                break;
        }
    }

    protected void onLoadSuccess(List<T> datas, int loadType) {
        Timber.d("onLoadSuccess:@%s loadType %s datasize %s", hashCode(), loadType, datas.size());
        switch (loadType) {
            case 1:
                // An empty first page marks the end, so canLoadMore stays false until a later load
                // clears endReached.
                if (isEmpty(datas)) {

                    view.showLoading();
                    items.clear();
                    view.getAdapter().notifyDataSetChanged();
                    setEndReached(true);

                } else {

                    view.showContent();
                    setEndReached(false);

                    items.clear();
                    view.getAdapter().notifyDataSetChanged();
                    addItems(datas);
                    loadedPageCount++;

                }
                if (loadCallback != null) {
                    loadCallback.onLoadComplete();
                }
                view.getAdapter().notifyDataSetChanged();
                break;
            case 2:
                // Unlike the first load, an empty refresh leaves endReached false, so load-more
                // stays possible.
                if (isEmpty(datas)) {
                    view.showLoading();
                    items.clear();
                    view.getAdapter().notifyDataSetChanged();
                    setEndReached(false);
                } else {
                    view.showContent();
                    items.clear();
                    view.getAdapter().notifyDataSetChanged();
                    addItems(datas);
                    setEndReached(false);
                    loadedPageCount++;
                }

                view.getAdapter().notifyDataSetChanged();

                if (loadCallback != null) {
                    loadCallback.onLoadComplete();
                }
                view.stopRefreshing();
                break;
            case 3:
                // An empty next page only sets the end flag; nothing is added and the adapter is
                // not notified.
                if (isEmpty(datas)) {
                    //没数据,到底底部了
                    setEndReached(true);
                    if (loadCallback != null) {
                        loadCallback.onLoadMoreEnd();
                    }
                } else {
                    // With 20 items and 10 new ones, lastIndex is 20 and rows 20 to 29 are
                    // announced as inserted.
                    int lastIndex = items.size();
                    setEndReached(false);
                    addItems(datas);
                    loadedPageCount++;
                    if (loadCallback != null) {
                        loadCallback.onLoadComplete();
                    }
                    view.getAdapter().notifyItemRangeInserted(lastIndex, datas.size());
                }
                break;
        }
    }

    private void addItems(List<T> datas) {
        items.addAll(datas);
    }

    private void setEndReached(boolean endReached) {
        this.endReached = endReached;
    }

    @Override
    public boolean canLoadMore() {
        // False while a request is running, or after an empty first page or an empty next page.
        return !endReached && !loading;
    }

    @Override
    public List<T> getItems() {
        return items;
    }


    @Override
    public void setLoadCallback(LoadCallback loadCallback) {
        // May be left null; each use of the callback checks for that first.
        this.loadCallback = loadCallback;
    }
}
