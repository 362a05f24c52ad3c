/*
 * Presenter for the finder screen. It subscribes to the event bus and tells its view when the
 * classification set changes. loadData does nothing.
 */
package com.quaranix.valvivel.home.finder;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.contract.FinderContract;

public class FinderPresenterImpl extends BasePresenter<FinderContract.FinderView>
        implements FinderContract.FinderPresenter {
    @Override
    protected boolean isRxBusEnabled() {
        // Returning true opts this presenter into bus registration, and the subscription below
        // depends on it.
        return true;
    }

    @Override
    public void loadData() {

    }

    /**
     * Runs for posts tagged "classification_change"; the payload is ignored.
     */
    @Subscribe(tags = {@Tag("classification_change")})
    public void classificationChange(Object object) {
        view.onClassificationChanged();
    }
}
