/*
 * Tabbed hot-read screen with one XHotReadInnerFragment per classification, each tab titled with
 * the classification's name, using the same layout as the finder screen. initView binds the views,
 * keeps every page alive offscreen, and applies the theme colors unless night theme is on.
 * bindListeners opens search from the placeholder and pushes the unread chat count to the home
 * activity when a tab is selected. HotReadPresenterImpl relays classification changes, which call
 * removeAllTabs. The download listener callback does nothing.
 */
package com.quaranix.valvivel.home.hotred;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.telrazo.bookshelf.MApplication;
import com.telrazo.bookshelf.utils.ThemeUtils;
import com.telrazo.mvp.base.MvpPresenter;
import com.quaranix.valvivel.base.BaseTabFragment;
import com.quaranix.valvivel.common.classifysort.ClassificationManager;
import com.quaranix.valvivel.common.search.XSearchActivity;
import com.quaranix.valvivel.data.chat.ChatRepository;
import com.quaranix.valvivel.contract.HotReadContract;
import com.quaranix.valvivel.data.bean.Classification;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.home.hotred.inner.XHotReadInnerFragment;
import com.quaranix.valvivel.widget.SearchPlaceholderView;
import com.quaranix.valvivel.widget.tab.TabListener;
import com.quaranix.valvivel.widget.tab.TabRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class XHotReadFragment extends BaseTabFragment
        implements DownloadManager.Listener, HotReadContract.HotReadView, TabListener, TabRefreshListener {

    @BindView(R.id.search_placeholder_view)
    SearchPlaceholderView searchPlaceholderView;

    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;

    @Override
    protected MvpPresenter createPresenter() {
        return setupTabs();
    }

    @Override
    protected List<Fragment> createFragments() {
        // Pages and titles come from the same list in the same order, so each tab's title matches
        // its page.
        List<Classification> all = ClassificationManager.getClassifications();
        List<Fragment> fragments = new ArrayList<>();
        for (Classification c : all) {
            fragments.add(XHotReadInnerFragment.newInstance(c.getBookType()));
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


    @Override
    public int getLayoutId() {
        // The layout is shared with the finder screen and has the search_placeholder_view and
        // appBarLayout ids that the binding requires.
        return R.layout.fragment_x_finder;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this, rootView);
        super.initView();

        // A limit of the page count minus one keeps every page in memory. With four pages the
        // limit is 3, so all other pages stay alive from any tab. With only one page the call is
        // skipped.
        if (fragments.size() > 1) {
            mVp.setOffscreenPageLimit(fragments.size() - 1);
        }

        if (!MApplication.getInstance().isNightTheme()) {
            applyTheme();
        }
    }

    /**
     * A light theme color gets the dark tab text and indicator colors, and a dark one gets the
     * light colors. The search bar receives the same flag.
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
        searchPlaceholderView.setTheme(tabTextColorWhite);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        searchPlaceholderView.setNavigation(this::openSearch);

        // On this callback the unread message count goes to the home activity. Any other host
        // activity is ignored.
        mTlIndicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Sends the current unread count to XHomeActivity; any other host activity gets
            // nothing.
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {

    }

    protected HotReadContract.HotReadPresenter setupTabs() {
        return new HotReadPresenterImpl();
    }

    @Override
    public void onClassificationChanged() {
        // Removes the tabs built from the old classification list when the presenter reports a
        // change.
        removeAllTabs();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void refreshCurrentTab() {
        // Refreshes only when the visible page is an XHotReadInnerFragment. Other page types are
        // left alone.
        Fragment fragment = (Fragment) fragments.get(mVp.getCurrentItem());
        if (fragment instanceof XHotReadInnerFragment) {
            ((XHotReadInnerFragment) fragment).refresh();
        }
    }

    @Override
    public void setCurrentTab(int i) {
        mVp.setCurrentItem(i);
    }
}
