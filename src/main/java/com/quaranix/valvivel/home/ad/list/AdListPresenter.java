/*
 * Supplies the paged ad list for one category. The category id is fixed at construction, and each
 * page request passes it with the current page index to ApiRequests.queryAds. The page index and
 * the item list come from PagedListPresenter.
 */
package com.quaranix.valvivel.home.ad.list;

import com.telrazo.mvp.base.BaseView;
import com.quaranix.valvivel.contract.ListContract.ListPresenter;
import com.quaranix.valvivel.contract.ListContract.ListView;
import com.quaranix.valvivel.base.list.PagedListPresenter;
import com.quaranix.valvivel.data.bean.ad.AdSimpleItem;
import com.quaranix.valvivel.data.net.ApiRequests;

import io.reactivex.Observable;

import java.util.List;

public class AdListPresenter extends PagedListPresenter<ListView, AdSimpleItem> implements ListPresenter<AdSimpleItem> {
    private final long categoryId;

    public AdListPresenter(long categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void attachView(BaseView baseView) {
        // Only delegates, so view attachment works as in PagedListPresenter.
        super.attachView(baseView);
    }

    @Override
    public Observable<List<AdSimpleItem>> createSource() {
        // The page index comes from the base presenter, so each call asks for whichever page it is
        // on, always for this category.
        return ApiRequests.queryAds(getPageIndex(), categoryId);
    }

    @Override
    public List<AdSimpleItem> getItems() {
        return super.getItems();
    }
}
