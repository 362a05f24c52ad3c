package com.quaranix.valvivel.chat.conversion;

import com.quaranix.valvivel.base.list.PagedListPresenter;
import com.quaranix.valvivel.contract.ChatContract;
import com.quaranix.valvivel.data.bean.chat.Conversion;
import com.quaranix.valvivel.data.net.ApiRequests;

import io.reactivex.Observable;

import java.util.List;

/**
 * The user's conversations ("conversation::query"), a page at a time from the number already
 * shown.
 */
public class ConversionPresenter extends PagedListPresenter<ChatContract.ConversionView, Conversion>
        implements ChatContract.ConversionPresenter<Conversion> {

    @Override
    public Observable<List<Conversion>> createSource() {
        return ApiRequests.queryConversations(getStartIndex());
    }
}
