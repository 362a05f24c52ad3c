/*
 * Runs a book search for the results screen. A SearchModel does the searching and reports back
 * through a callback, and the presenter forwards each event to the attached view. Creating the
 * callback also loads the shelf books once on a new thread and collects them into a list that
 * every search call hands to the model. toSearchBooks with a non-null key starts a new search with
 * a fresh start time, and with a null key it reuses the last keyword and start time. Results pass
 * a sensitive-word filter before the view gets them.
 */
package com.quaranix.valvivel.common.search;

import com.hwangjr.rxbus.RxBus;
import com.quaranix.valvivel.base.BasePresenter;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.help.SearchBookConverter;
import com.telrazo.bookshelf.model.SearchModel;
import com.quaranix.valvivel.contract.ResultContract;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.common.editSensitiveWord.SensitiveWordFilter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍搜索
 */
public class SearchPresenter2 extends BasePresenter<ResultContract.SearchViewContract> implements ResultContract.SearchPresenterContract {

    /**
     * Start time of the current search, given to the model both through setStartTime and with each
     * search call; it stays 0 until the first non-null key.
     */
    private long startTime;
    /**
     * Last non-null keyword; a call with a null key searches it again, and it is null until a
     * first key arrives.
     */
    private String keyword;
    /**
     * Shelf books, filled later by the loader started in createCallback; the same list object goes
     * to every search call, and it may still be empty when the first search runs.
     */
    private List<BookShelfBean> books = new ArrayList<>();

    private SearchModel searchModel;

    /**
     * The callback is built before the model because the model takes it in its constructor;
     * building it also starts the shelf load.
     */
    public SearchPresenter2(String keyword) {
        SearchModel.Callback callback = createCallback();
        searchModel = new SearchModel(callback, keyword);
    }

    /**
     * Same as above, but groupSources is also passed to the model unchanged.
     */
    public SearchPresenter2(String keyword, String groupSources) {
        SearchModel.Callback callback = createCallback();
        searchModel = new SearchModel(callback, keyword, groupSources);
    }

    private SearchModel.Callback createCallback() {
        // Loads on a new thread and delivers on the main thread, so books is only added to on the
        // main thread.
        Observable.create(SearchPresenter2::loadShelfBooks)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        addBooks((List<BookShelfBean>) o);
                    }

                    public void addBooks(List<BookShelfBean> o) {
                        books.addAll(o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed shelf load is only printed; books stays empty and searches
                        // still run.
                        e.printStackTrace();
                    }
                });
        // Each callback casts view, so callbacks must only fire while a view is attached. The view
        // takes "nothing more to load", the model tells "there is a next page".
        return new SearchModel.Callback() {
            @Override
            public void onStart() {
                ((ResultContract.SearchViewContract) view).clearBooks();
            }

            @Override
            public void onComplete(Boolean nextPageEable) {
                ((ResultContract.SearchViewContract) view).onLoadMoreResult(!nextPageEable);
            }

            @Override
            public void onRefresh(Boolean nextPageEable) {
                ((ResultContract.SearchViewContract) view).onRefreshResult(!nextPageEable);
            }

            /**
             * 过滤敏感词后添加搜索结果
             * * @param queryResults the data
             */
            @Override
            public void onSearchResult(List<SearchBookBean> queryResults) {
                // Builds a new list instead of changing queryResults, so the view can get fewer
                // books than the model found, or none.
                List<SearchBookBean> result = new ArrayList<>();
                // A new filter is made for every batch, from the view's context.
                SensitiveWordFilter filter = new SensitiveWordFilter(((ResultContract.SearchViewContract) view).getContext());
                for (SearchBookBean bean : queryResults) {
                    if(filter.isAllowed(bean.getName())){
                        result.add(bean);
                    };
                }
                ((ResultContract.SearchViewContract) view).showBooks(result);
            }

            @Override
            public void onError(Throwable throwable) {
                ((ResultContract.SearchViewContract) view).showError(throwable);
            }

            @Override
            public int getMaxCount() {
                // Reports how many result items the view's adapter holds now.
                return ((ResultContract.SearchViewContract) view).getAdapter().getDataItemCount();
            }
        };
    }
    /**
     * Emits exactly one list, then completes; a null from the converter becomes an empty list so
     * addAll never receives null.
     */
    private static void loadShelfBooks(ObservableEmitter emitter) throws Exception {
        List<BookShelfBean> books = SearchBookConverter.getShelfBooks();
        emitter.onNext(books == null ? new ArrayList<>() : books);
        emitter.onComplete();
    }
    @Override
    public void initPage() {
        // Only resets the page to 0. In-flight work is stopped by stopSearch.
        searchModel.setPage(0);
    }

    @Override
    public void toSearchBooks(String key, Boolean newTask) {
        // Only a new key resets the start time and calls startSearch before searching.
        if (key != null) {
            keyword = key;
            startTime = System.currentTimeMillis();
            searchModel.setStartTime(startTime);
            searchModel.startSearch();
        }
        // Runs in both cases; newTask is passed to the model unchanged.
        searchModel.search(keyword, startTime, books, newTask);
    }

    @Override
    public void stopSearch() {
        searchModel.stopSearch();
    }

    @Override
    public void attachView(BaseView iView) {
        super.attachView(iView);
        // Registered after the view is attached and unregistered in detachView.
        RxBus.get().register(this);
    }

    @Override
    public void detachView() {
        // Unregisters from RxBus first, then releases the model.
        RxBus.get().unregister(this);
        searchModel.release();
    }

}
