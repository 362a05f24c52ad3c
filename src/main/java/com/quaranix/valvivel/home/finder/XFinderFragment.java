/*
 * Tabbed finder screen with one FindBookFragment page per classification, each tab titled with the
 * classification's name, and a search bar that opens search for the current tab's book type. On
 * setup it binds the views, applies the theme colors unless night theme is on, and reopens the tab
 * index saved in prefs. It also shows a notice when sources have never been updated. onStop writes
 * the tab index back to prefs. FinderPresenterImpl relays classification changes, which call
 * removeAllTabs. Selecting a tab pushes the unread chat count to the home activity.
 */
package com.quaranix.valvivel.home.finder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.telrazo.bookshelf.MApplication;
import com.telrazo.bookshelf.utils.ThemeUtils;
import com.telrazo.bookshelf.view.fragment.FindBookFragment;
import com.telrazo.mvp.base.MvpPresenter;
import com.quaranix.valvivel.base.BaseTabFragment;
import com.quaranix.valvivel.common.classifysort.ClassificationManager;
import com.quaranix.valvivel.common.search.XSearchActivity;
import com.quaranix.valvivel.data.chat.ChatRepository;
import com.quaranix.valvivel.contract.FinderContract;
import com.quaranix.valvivel.data.bean.Classification;
import com.quaranix.valvivel.data.prefs.SourceRepository;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.widget.SearchPlaceholderView;
import com.quaranix.valvivel.widget.tab.TabListener;
import com.quaranix.valvivel.widget.tab.TabRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class XFinderFragment extends BaseTabFragment implements FinderContract.FinderView, TabListener, TabRefreshListener {

    @BindView(R.id.search_placeholder_view)
    public SearchPlaceholderView mSearchPlaceholderView;

    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;

    @Override
    protected MvpPresenter createPresenter() {
        // The presenter comes from setupTabs so that a subclass can supply another one.
        return setupTabs();
    }

    @Override
    protected List<Fragment> createFragments() {
        // Pages and titles are built from the classification list in the same order, so the page
        // at each index matches the tab title at that index.
        List<Classification> all = ClassificationManager.getClassifications();
        List<Fragment> fragments = new ArrayList<>();

        for (Classification c : all) {
            // Each page gets only the classification's book type.
            FindBookFragment f = FindBookFragment.newInstance(c.getBookType());
            fragments.add(f);
        }

        return fragments;
    }

    @Override
    protected List<String> createTitles() {
        List<Classification> all = ClassificationManager.getClassifications();
        List<String> s = new ArrayList<>();

        for (Classification c : all) {
            s.add(c.getName());
        }

        return s;
    }

    /**
     * Picks tab colors by how light the theme color is. A light background gets the dark text and
     * indicator colors, and a dark one gets the light colors. The search bar receives the same
     * flag.
     */
    private void applyTheme() {
        int bottomBackground = MApplication.getThemeColor(prefs);
        boolean tabTextColorWhite = ThemeUtils.isColorLight(bottomBackground);

        appBarLayout.setBackgroundColor(bottomBackground);
        if (tabTextColorWhite) {
            mTlIndicator.setTabTextColors(getResources().getColorStateList(R.color.tl_text_dark_color));
            mTlIndicator.setSelectedTabIndicatorColor(getResources().getColor(R.color.tab_textColor_selected_dark));
        } else {
            mTlIndicator.setTabTextColors(getResources().getColorStateList(R.color.tl_text_light_color));
            mTlIndicator.setSelectedTabIndicatorColor(getResources().getColor(R.color.tab_textColor_selected_light));
        }

        mSearchPlaceholderView.setTheme(tabTextColorWhite);
    }

    @Override
    protected void initView() {
        // Binds this fragment's fields, including those declared in the base class, before
        // super.initView runs.
        ButterKnife.bind(this, rootView);
        super.initView();

        // In night theme the layout's default colors are kept.
        if (!MApplication.getInstance().isNightTheme()) {
            applyTheme();
        }
        // Reopens the page saved in onStop, or the first page if nothing was saved.
        mVp.setCurrentItem(prefs.getInt("finder_tab_index", 0));

        // A last update time of 0 means sources have never been updated, so a one-button notice is
        // shown that only dismisses itself.
        if (SourceRepository.getInstance().getLastUpdateTime() == 0) {
            new AlertDialog.Builder(getContext())
                    .setTitle("提示")
                    .setMessage("正在更新资源...稍候资源自动刷新～")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }

        // On this callback the unread message count goes to the home activity. Any other host
        // activity is ignored.
        mTlIndicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                androidx.fragment.app.FragmentActivity activity = getActivity();
                if (activity instanceof XHomeActivity)
                    ((XHomeActivity) activity).setFragmentUnread(ChatRepository.getInstance().getUnreadCount());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onViewDestroy() {
        super.onViewDestroy();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        mSearchPlaceholderView.setNavigation(this::openSearch);
    }

    private void openSearch() {
        int currentSelected = mVp.getCurrentItem();
        // Tabs beyond the third fall back to the first classification
        if (currentSelected > 2) {
            currentSelected = 0;
        }
        // The index is used directly on the current classification list, so indexes 0 to 2 select
        // their own classification's book type.
        Classification classification = ClassificationManager.getClassifications().get(currentSelected);
        String bookType = classification.getBookType();
        XSearchActivity.startSearch(getActivity(), bookType);
    }

    @Override
    public void onClassificationChanged() {
        // Tabs built from the old classification list are removed when the presenter reports a
        // change.
        removeAllTabs();
    }

    protected FinderContract.FinderPresenter setupTabs() {
        return new FinderPresenterImpl();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the visible page so the next initView reopens it.
        prefs.edit().putInt("finder_tab_index", mVp.getCurrentItem()).apply();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Logs only when the fragment becomes visible.
            Log.d("XFinderFragment", "setUserVisibleHint() called with: isVisibleToUser = [" + isVisibleToUser + "]");
        }
    }

    @Override
    public void refreshCurrentTab() {
        // The page list and the pager share the same order, so this gets the visible page; only
        // FindBookFragment pages are refreshed.
        Fragment fragment = (Fragment) fragments.get(mVp.getCurrentItem());
        if (fragment instanceof FindBookFragment) {
            ((FindBookFragment) fragment).refresh();
        }
    }

    @Override
    public void setCurrentTab(int i) {
        mVp.setCurrentItem(i);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_x_finder;
    }
}
