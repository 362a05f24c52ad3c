/*
 * Presenter for the hot-read screen. It turns on bus registration and passes each
 * "classification_change" post to its view.
 */
package com.quaranix.valvivel.home.hotred;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.contract.HotReadContract;

public class HotReadPresenterImpl extends BasePresenter<HotReadContract.HotReadView>
        implements HotReadContract.HotReadPresenter {
    @Override
    protected boolean isRxBusEnabled() {
        return true;
    }

    /**
     * The payload is ignored; the view rebuilds from the current classification list.
     */
    @Subscribe(tags = {@Tag("classification_change")})
    public void classificationChange(Object object) {
        view.onClassificationChanged();
    }
}
