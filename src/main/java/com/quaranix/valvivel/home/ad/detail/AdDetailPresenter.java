/*
 * Loads one ad's content list as a paged list and reports ad events to the server. The ad id fixed
 * at construction is used both for event reports and for the detail request. Attaching a view
 * immediately reports a "view" event with a null position. The paged-list base pulls rows through
 * createSource, which fetches the ad detail and maps it to its content list. Event reports run on
 * the schedulers applied by RxSchedulers, and their responses are discarded.
 */
package com.quaranix.valvivel.home.ad.detail;

import com.telrazo.mvp.base.BaseView;
import com.telrazo.bookshelf.utils.RxSchedulers;
import com.quaranix.valvivel.contract.AdContract;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.base.list.PagedListPresenter;
import com.quaranix.valvivel.data.bean.ad.AdContent;
import com.quaranix.valvivel.data.bean.ad.AdDetail;
import com.quaranix.valvivel.data.net.ApiRequests;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.List;

public class AdDetailPresenter extends PagedListPresenter<AdContract.AdView, AdContent> implements AdContract.AdPresenter<AdContent> {
    /**
     * Must be non-null: getAdId unboxes it to a primitive long.
     */
    private Long adId;

    public AdDetailPresenter(Long adId) {
        super();
        this.adId = adId;
    }

    @Override
    public void attachView(BaseView baseView) {
        super.attachView(baseView);
        // Each attach sends one "view" report for this ad, with no list position.
        loadAd(adId, null, "view");
    }

    @Override
    public long getAdId() {
        return adId;
    }

    @Override
    public void loadAd(Long adId, Long position, String event) {
        // Fire-and-forget: onNext ignores the response, so nothing in the view depends on this
        // call.
        ApiRequests.submitAdEvent(adId, position, event)
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Not kept in disposables: the page load clears them and would cancel the report
                    }

                    @Override
                    public void onNext(Object o) {
                    }
                })
        ;
    }

    @Override
    public Observable<List<AdContent>> createSource() {
        // Each call fetches the whole detail for the same adId and keeps only its content list, so
        // no paging arguments reach the request.
        return ApiRequests.getAdDetail(adId)
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return extractContents((AdDetail) o);
                    }

                    public List<AdContent> extractContents(AdDetail adDetail) throws Exception {
                        return adDetail.getContent();
                    }
                });
    }
}
