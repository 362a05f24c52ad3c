/*
 * The presenter loads a source's find kinds and toggles its pinned state. The view shows the
 * source, the kinds or the search fall-back, and gives the presenter a Context through getContext.
 * onDestroy is for the screen to call when it closes.
 */
package com.quaranix.valvivel.contract;

import android.content.Context;

import com.quaranix.valvivel.base.StatefulView;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.FindKindBean;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.mvp.base.IPresenter;

import java.util.List;

/**
 * The book-source screen: a source's find kinds as tabs, pinning, and the fall-back to search.
 */
public interface BookSourceContract {

    interface View2 extends StatefulView, BaseView {

        void showBookSource(BookSourceBean source);

        void showFindKinds(List<FindKindBean> kinds);

        void showSearchFallback();

        Context getContext();
    }

    interface Presenter extends IPresenter {

        void loadFindKinds(BookSourceBean bookSource);

        void toggleFixed(BookSourceBean bookSource);

        void onDestroy();
    }
}
