package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.PresenterLifecycle;
import com.quaranix.valvivel.base.StatefulView;
import com.quaranix.valvivel.base.list.PagingContract;
import com.quaranix.valvivel.base.list.RecyclerListView;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.mvp.base.MvpPresenter;

/**
 * The video download manager: the downloads with their progress and speed.
 */
public interface VideoCacheContract {

    interface View extends RecyclerListView, BaseView, StatefulView {
    }

    interface Presenter<T> extends PagingContract<T>, PresenterLifecycle, MvpPresenter {

        /**
         * Restarts the progress refresh when the screen shows again.
         */
        void onResume();

        void deleteAll();

        void removeBook(T book);

        /**
         * The download speed of the download with this request URI, as text.
         */
        String getSpeedText(String url);

        void removeSpeed(String url);

        /**
         * Forgets every speed reading and stops the refresh.
         */
        void clearSpeeds();
    }
}
