package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.StatefulView;
import com.quaranix.valvivel.base.list.PagingContract;
import com.quaranix.valvivel.base.list.RecyclerListView;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.mvp.base.BaseView;

/**
 * One ad's detail: its content blocks as a list, and the ad events ("view", "startDownload")
 * reported to the server.
 */
public interface AdContract {

    interface AdView extends RecyclerListView, BaseView, StatefulView {
    }

    interface AdPresenter<T> extends PagingContract<T>, BasePresenter {

        /**
         * Reports event for the ad; position is the material's id, or null for the ad itself.
         */
        void loadAd(Long adId, Long position, String event);

        long getAdId();
    }
}
