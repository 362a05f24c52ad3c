/*
 * Reloads the classification view whenever a "classification_change" event arrives on RxBus; the
 * event's payload is ignored.
 */
package com.quaranix.valvivel.home.bookshelf;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.quaranix.valvivel.contract.ClassificationContract;
import com.quaranix.valvivel.base.BasePresenter;

public class ClassificationPresenter extends BasePresenter<ClassificationContract.ClassificationContractView> implements ClassificationContract.ClassificationContractPresenter {

    public void unsubscribe() {

    }

    @Override
    protected boolean isRxBusEnabled() {
        return true;
    }

    @Subscribe(
            tags = {@Tag(
                    value = "classification_change"
            )}
    )
    public void classificationChange(Object o) {
        view.reload();
    }
}
