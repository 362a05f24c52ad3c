/*
 * Loads the ad category list for the category screen and hands it to the view. loadCategories
 * builds a cached request, moves it onto the schedulers from RxSchedulers, and subscribes with a
 * LoadingSubscriber tied to the view. The parsed list then goes to view.showCategories. A retry
 * reruns the same load after the base presenter has handled it.
 */
package com.quaranix.valvivel.home.ad;

import logging.core.Logger;

import com.telrazo.bookshelf.utils.RxSchedulers;
import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.base.error.LoadingSubscriber;
import com.quaranix.valvivel.contract.CategoryContract;
import com.quaranix.valvivel.data.bean.AdCategory;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.google.gson.reflect.TypeToken;
import com.telrazo.bookshelf.help.cache.CacheStrategy;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class AdPresenter extends BasePresenter<CategoryContract.CategoryView> implements CategoryContract.CategoryPresenter {
    @Override
    public void onRetry() {
        // The base presenter handles the retry first; the category request is then issued again
        // from scratch.
        super.onRetry();
        loadCategories();
    }

    @Override
    public void loadCategories() {
        // The anonymous TypeToken subclass keeps the full generic type List<AdCategory>, which
        // erasure would otherwise drop, so the cache strategy is told the element type of the list
        // it returns; "ad::category" is the string passed with it.
        CacheStrategy.cacheOrNetTakeFirstOneAfterDisposedRefreshNet("ad::category",
                        ApiRequests.queryAdCategories(), new TypeToken<List<AdCategory>>() {
                        }.getType(), null)
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new LoadingSubscriber(view) {
                    @Override
                    public void onNext(Object list) {
                        // Items arrive untyped, and the cast assumes the stream emits the list
                        // type described by the TypeToken above.
                        onCategoriesLoaded((List<AdCategory>) list);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        Logger.tag("XAdPresenter").debug("onSubscribe() called with: d = [" + d + "]");
                    }

                    public void onCategoriesLoaded(List<AdCategory> adCategories) {
                        // The outer presenter's view is used so the list reaches the same
                        // CategoryView given to LoadingSubscriber.
                        AdPresenter.this.view.showCategories(adCategories);
                        Logger.tag("XAdPresenter").debug("onNext() called with: adCategories = [" + adCategories + "]");
                    }

                    @Override
                    public void showError(Throwable e) {
                        super.showError(e);
                        Logger.tag("XAdPresenter").debug("onOtherError() called with: e = [" + e + "]");
                    }
                });
    }

}
