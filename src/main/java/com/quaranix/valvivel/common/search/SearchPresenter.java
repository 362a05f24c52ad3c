/*
 * Backs the search screen's hot-keyword list and its locally stored keyword history. Each public
 * method builds an RxJava chain that does network or database work, passes through
 * RxSchedulers.applyObservableSchedulers, and ends in a BaseSubscriber that hands the result to
 * mView, the view held by BasePresenter. Searching or clearing reloads the whole history through
 * loadHistory. A single delete only tells the view which id to drop. The database is reached
 * through DbHelper's shared DAO session, and the only state kept here is mView.
 */
package com.quaranix.valvivel.common.search;

import com.telrazo.bookshelf.DbHelper;
import com.telrazo.bookshelf.bean.KeywordHistory;
import com.telrazo.bookshelf.dao.KeywordHistoryDao;
import com.telrazo.bookshelf.utils.RxSchedulers;
import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.contract.SearchContract;
import com.quaranix.valvivel.data.bean.HotSearch;
import com.quaranix.valvivel.data.net.ApiRequests;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchPresenter extends BasePresenter<SearchContract.View2> implements SearchContract.Presenter {

    /**
     * No subscription is stored, so nothing is disposed here; chains that are still running call
     * mView when they finish.
     */
    @Override
    public void detachView() {
    }

    @Override
    public void loadHotSearch() {
        // The history load starts right after this subscription, not after its result, so the hot
        // list and the history are fetched side by side.
        ApiRequests.searchHotKeywords("")
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber<List<HotSearch>>() {
                    @Override
                    public void onNext(List<HotSearch> data) {
                        mView.showHotSearch(data);
                    }
                });
        loadHistory();
    }

    private void loadHistory() {
        // queryHistory emits one list, sorted newest first by date, and never calls onComplete.
        // The map keeps only the keyword strings in that order, so rows dated 3, 2, 1 give their
        // three keywords in that same order.
        Observable.create(SearchPresenter::queryHistory)
                .map(new Function<List<KeywordHistory>, List<String>>() {
                    @Override
                    public List<String> apply(List<KeywordHistory> keywordHistories) throws Exception {
                        return toKeywords(keywordHistories);
                    }

                    public List<String> toKeywords(List<KeywordHistory> keywordHistories) throws Exception {
                        ArrayList<String> list = new ArrayList<>();
                        for (KeywordHistory kh : keywordHistories) {
                            list.add(kh.getKeyword());
                        }
                        return list;
                    }
                })
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber<List<String>>() {
                    @Override
                    public void onNext(List<String> historyList) {
                        mView.showSearchHistory(historyList);
                    }
                });
    }

    private static void queryHistory(ObservableEmitter<List<KeywordHistory>> emitter) throws Exception {
        // Runs inside Observable.create, so the query happens on whatever thread the scheduler
        // transformer assigns to subscription.
        emitter.onNext(DbHelper.getDaoSession().getKeywordHistoryDao().queryBuilder()
                .orderDesc(KeywordHistoryDao.Properties.date).list());
    }

    @Override
    public void searchAndSave(String key) {
        // The local insert runs inside map, so it happens only after the server call emits. If the
        // request fails, onError fires and the keyword is not saved locally. The server's map
        // passes through unchanged, and onNext then reloads the history.
        ApiRequests.submitSearchHistory(key).map(result -> insertKeyword(key, result))
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber<Map<String, Long>>() {
                    @Override
                    public void onNext(Map<String, Long> result) {
                        loadHistory();
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        t.printStackTrace();
                    }
                });
    }

    private static Map<String, Long> insertKeyword(String key, Map<String, Long> result) throws Exception {
        // The keyword also serves as the key for deleteByKey, so searching a stored keyword again
        // replaces its row instead of adding a second one.
        DbHelper.getDaoSession().getKeywordHistoryDao().insertOrReplace(new KeywordHistory(key));
        return result;
    }

    @Override
    public void deleteHistory(String keyword, long id) {
        // On success the view gets the id, not the keyword, so it can drop that one row without a
        // full history reload.
        Observable.<Boolean>create(emitter -> deleteKeyword(keyword, emitter))
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean status) {
                        mView.onHistoryDeleted(id);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        t.printStackTrace();
                    }
                });
    }

    private static void deleteKeyword(String keyword, ObservableEmitter<Boolean> emitter) throws Exception {
        // One call removes the row keyed by this keyword. The true that follows only signals that
        // the delete returned without throwing.
        DbHelper.getDaoSession().getKeywordHistoryDao().deleteByKey(keyword);
        emitter.onNext(true);
    }

    @Override
    public void clearHistory() {
        Observable.create(SearchPresenter.this::clearAllHistory)
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean s) {
                        // After deleteAll, loadHistory queries again and passes the now empty list
                        // to the view.
                        loadHistory();
                    }
                });
    }

    private void clearAllHistory(ObservableEmitter<Boolean> emitter) throws Exception {
        XSearchActivity activity = (XSearchActivity) mView;
        DbHelper.getDaoSession().getKeywordHistoryDao().deleteAll();
        emitter.onNext(true);
    }
}
