/*
 * Feeds the list with the user's stored sensitive words, emitted as one whole list.
 */
package com.quaranix.valvivel.common.editSensitiveWord;

import com.quaranix.valvivel.contract.SensitiveWordContract;
import com.quaranix.valvivel.base.list.PagedListPresenter;
import com.quaranix.valvivel.utils.AppPrefs;

import io.reactivex.Observable;

import java.util.List;

public class SensitiveWordListPresenter extends PagedListPresenter<SensitiveWordContract.SensitiveWordView, String> implements SensitiveWordContract.SensitiveWordPresenter<String> {
    @Override
    public Observable<List<String>> createSource() {
        return Observable.just(AppPrefs.getUserSensitiveWords());
    }
}
