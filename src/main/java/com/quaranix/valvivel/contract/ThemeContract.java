package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.StatefulView;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.mvp.base.IPresenter;

/**
 * The theme colour picker. The screen builds the list itself, so neither side adds members.
 */
public interface ThemeContract {

    interface View extends StatefulView, BaseView {
    }

    interface Presenter extends IPresenter {
    }
}
