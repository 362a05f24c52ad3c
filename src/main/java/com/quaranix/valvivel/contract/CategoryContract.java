/*
 * loadCategories is the one request; the list it yields reaches the view through showCategories,
 * which shows it as tabs.
 */
package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.StatefulView;
import com.quaranix.valvivel.data.bean.AdCategory;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.mvp.base.BaseView;

import java.util.List;

/**
 * The ad categories shown as tabs.
 */
public interface CategoryContract {

    interface CategoryView extends StatefulView, BaseView {

        void showCategories(List<AdCategory> categories);
    }

    interface CategoryPresenter extends BasePresenter {

        void loadCategories();
    }
}
