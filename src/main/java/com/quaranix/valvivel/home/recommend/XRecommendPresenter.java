/*
 * Presenter for XRecommendFragment. isRxBusEnabled returns true, and every event posted on the bus
 * under the classification_change tag is forwarded to the attached view's onClassificationChanged.
 * The event payload is ignored.
 */
package com.quaranix.valvivel.home.recommend;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.quaranix.valvivel.contract.HotReadContract;
import com.quaranix.valvivel.base.BasePresenter;

public class XRecommendPresenter extends BasePresenter<HotReadContract.HotReadView> implements HotReadContract.HotReadPresenter {

    @Override
    protected boolean isRxBusEnabled() {
        return true;
    }

    @Subscribe(tags = {@Tag("classification_change")})
    public void classificationChange(Object o){
        view.onClassificationChanged();
    }
}
