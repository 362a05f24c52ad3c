/*
 * Loads a paged list of hot-read books for one book type, plus a row of kind filters, and converts
 * each HotRead into a search-book bean with BookConverter. The paged base class calls createSource
 * for each page. Both the page and the kind list are read through CacheStrategy with keys built
 * from the type, start index and filter. loadFirstPage starts the kind load as well. setKindFilter
 * changes the filter and refreshes, so the following pages are read under a different cache key.
 */
package com.quaranix.valvivel.home.hotred.inner;

import com.google.gson.reflect.TypeToken;
import com.telrazo.bookshelf.help.cache.CacheStrategy;
import com.telrazo.bookshelf.help.BookConverter;
import com.telrazo.bookshelf.utils.RxSchedulers;
import com.quaranix.valvivel.contract.HotReadContract;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.base.list.PagedListPresenter;
import com.quaranix.valvivel.data.bean.HotRead;
import com.quaranix.valvivel.data.bean.RecommendKindBean;
import com.quaranix.valvivel.data.net.ApiRequests;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HotReadPresenter extends PagedListPresenter<HotReadContract.View, Object> implements HotReadContract.Presenter<Object> {
    private final String bookType;
    private String kindFilter;

    /**
     * Gson TypeTokens keep the generic list element types, which erasure would otherwise lose, so
     * CacheStrategy can be given the full list type for each key.
     */
    static public final Type
            kindListType = new TypeToken<List<String>>() {
    }.getType(),
            bookListType = new TypeToken<List<HotRead>>() {
            }.getType();

    HotReadPresenter(String bookType) {
        this.bookType = bookType;
    }

    @Override
    public Observable<List<Object>> createSource() {
        // A FirstPageRefreshObserver is attached only when the start index is 0, so later pages
        // get no extra observer; the emitted HotRead list is then converted for the view.
        return CacheStrategy.cacheOrNetTakeFirstOneAfterDisposedRefreshNet(cacheKeyForBooks(), fetchHotReads(), bookListType,
                getStartIndex() == 0 ? new FirstPageRefreshObserver() : null)
                .map(HotReadPresenter::toBookBeans);
    }

    /**
     * Raw list types let the result fit Observable<List<Object>>; three HotRead inputs become
     * three search-book beans in the same order.
     */
    static private List toBookBeans(Object list) throws Exception {
        List result = new ArrayList<>();
        for (Object bean : (List<HotRead>) list) {
            result.add(BookConverter.toSearchBook((HotRead) bean));
        }
        return result;
    }

    private Observable<List<HotRead>> fetchHotReads() {
        return ApiRequests.queryHotReads(getBookType(), getStartIndex(), kindFilter, null);
    }

    private String cacheKeyForBooks() {
        // String concatenation turns a null filter into "null", so type "WEB", start 0 and no
        // filter gives the key "content::queryWEB0null".
        return "content::query" + getBookType() + getStartIndex() + kindFilter;
    }

    @Override
    public void loadFirstPage() {
        super.loadFirstPage();
        // Kinds are loaded after the first page is requested, so each first-page load also reloads
        // the filter row.
        loadKinds();
    }

    private void loadKinds() {
        // A selected "全部" entry is shown at once, so the row is not empty while tags load; the
        // same list is later appended to, so that entry stays first.
        List<RecommendKindBean> kinds = new ArrayList<>();
        kinds.add(new RecommendKindBean("全部", true, false));
        view.showKinds(kinds);

        CacheStrategy.cacheOrNetTakeFirstOneAfterDisposedRefreshNet(cacheKeyForKinds(), ApiRequests.queryTags(getBookType()), kindListType, null)
                .map(list -> appendKindNames(kinds, list))
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        super.onSubscribe(d);
                        // The subscription is added to the presenter's disposables, so it is
                        // tracked with the presenter's other subscriptions.
                        HotReadPresenter.this.getDisposables().add(d);
                    }

                    @Override
                    public void onNext(Object o) {
                        showKinds((List<RecommendKindBean>) o);
                    }

                    public void showKinds(List<RecommendKindBean> kinds) {
                        view.showKinds(kinds);
                    }
                });
    }

    /**
     * Mutates and returns the given list: tags ["A","B"] turn [全部] into [全部, A, B].
     */
    static private List appendKindNames(List kinds, List list) throws Exception {
        for (String name : (List<String>) list) {
            kinds.add(new RecommendKindBean(name, false, false));
        }
        return kinds;
    }

    private String cacheKeyForKinds() {
        return "content::tag" + getBookType();
    }


    @Override
    public String getBookType() {
        return bookType;
    }

    @Override
    public void setKindFilter(String filter) {
        // "全部" maps to null, meaning no filter; refresh then reloads from the first page with the
        // new cache key.
        kindFilter = "全部".equals(filter) ? null : filter;
        refresh();
    }

    /**
     * Receives the first-page list from CacheStrategy and reports it through onLoadSuccess as
     * converted beans.
     */
    public class FirstPageRefreshObserver extends BaseSubscriber {
        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable d) {
            super.onSubscribe(d);
            HotReadPresenter.this.disposables.add(d);
        }

        @Override
        public void onNext(Object o) {
            handleFirstPage((List<HotRead>) o);
        }

        public void handleFirstPage(List<HotRead> beans) {
            // The start index is checked again on delivery, so a list arriving after the user has
            // paged past the first page is dropped.
            if (getStartIndex() == 0) {
                System.out.println("FirstPageRefreshObservable.onNext");
                List result = new ArrayList<>();
                for (Object bean : beans) {
                    result.add(BookConverter.toSearchBook((HotRead) bean));
                }
                onLoadSuccess(result, 1);

            }
        }
    }
}
