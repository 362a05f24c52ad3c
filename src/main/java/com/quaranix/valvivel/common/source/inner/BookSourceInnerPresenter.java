/*
 * Loads one category of a book source page by page and drops any book whose name the
 * sensitive-word filter rejects. createSource asks WebBookModel for the next page using the kind's
 * URL and tag, filters the page on the main thread, and turns a NoNextPageException into an empty
 * page so paging stops without an error. onLoadSuccess hands each page to the base paging logic
 * and then passes the page size to the view for its scroll-to-top button.
 */
package com.quaranix.valvivel.common.source.inner;

import com.telrazo.bookshelf.bean.FindKindBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.model.analyzeRule.NoNextPageException;
import com.telrazo.bookshelf.model.WebBookModel;
import com.quaranix.valvivel.contract.BookListContract;
import com.quaranix.valvivel.base.list.PagedListPresenter;
import com.quaranix.valvivel.common.editSensitiveWord.SensitiveWordFilter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BookSourceInnerPresenter extends PagedListPresenter<BookListContract.View, SearchBookBean> implements BookListContract.Presenter<SearchBookBean> {
    private FindKindBean kind;

    public BookSourceInnerPresenter(FindKindBean kind) {
        this.kind = kind;
    }

    @Override
    public Observable<List<SearchBookBean>> createSource() {
        String url = kind.getKindUrl();
        // The request uses the base index plus one, so an index of 0 asks for page 1.
        int pageIndex = getPageIndex() + 1;
        String sourceTag = kind.getTag();
        return WebBookModel.getInstance().findBook(url, pageIndex, sourceTag)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        List<SearchBookBean> rawData = (List<SearchBookBean>) o;
                        return filterSensitive(rawData);
                    }

                    public List<SearchBookBean> filterSensitive(List<SearchBookBean> rawData) throws Exception{
                        List<SearchBookBean> data = new ArrayList<>();
                        SensitiveWordFilter filter = new SensitiveWordFilter(view.getContext());

                        for (SearchBookBean bean : rawData) {
                            // Kept books stay in their original order, and an empty page gives an
                            // empty list.
                            if(filter.isAllowed(bean.getName())){
                                data.add(bean);
                            }
                        }
                        return data;

                    }
                })
                .onErrorResumeNext(e -> {
                    // The error handler comes after the map, so errors thrown while filtering also
                    // reach onLoadError.
                    return onLoadError((Throwable) e);
                })
                .subscribeOn(Schedulers.newThread());
    }

    // A missing next page ends paging with an empty result instead of an error
    private static ObservableSource onLoadError(Throwable e) throws Exception{
        if (e instanceof NoNextPageException) {
            return Observable.just(new ArrayList<>());
        }
        return Observable.error(e);
    }

    @Override
    public List<SearchBookBean> getItems() {
        return super.getItems();
    }

    @Override
    protected void onLoadSuccess(List<SearchBookBean> newItems, int pageIndex) {
        super.onLoadSuccess(newItems, pageIndex);
        // Only the size of this page is passed, not the size of the whole list.
        view.updateToTopButton(newItems.size());
    }
}
