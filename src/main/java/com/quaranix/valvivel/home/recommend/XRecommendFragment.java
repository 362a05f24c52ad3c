/*
 * Tabbed recommendation screen: it builds one inner page and one tab title per classification,
 * colours the app bar and tab strip from the app theme, and handles search, tab refresh and tab
 * selection. The presenter comes from setupTabs and calls onClassificationChanged when the
 * classification list changes on the bus, which removes all tabs. In initListeners the fragment
 * adds itself as a listener to the video download manager, and onDestroy removes it, so the two
 * calls form a pair. Views are bound in initView before the base setup and before the theme reads
 * them.
 */
package com.quaranix.valvivel.home.recommend;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.bookshelf.MApplication;
import com.telrazo.bookshelf.utils.ThemeUtils;
import com.telrazo.bookshelf.view_valvivel.video.download.VideoDownloadManager;
import com.quaranix.valvivel.data.chat.ChatRepository;
import com.quaranix.valvivel.contract.HotReadContract;
import com.quaranix.valvivel.base.BaseTabFragment;
import com.quaranix.valvivel.common.classifysort.ClassificationManager;
import com.quaranix.valvivel.common.search.XSearchActivity;
import com.quaranix.valvivel.data.bean.Classification;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.home.recommend.inner.XRecommendInnerFragment;
import com.quaranix.valvivel.widget.SearchPlaceholderView;
import com.quaranix.valvivel.widget.tab.TabListener;
import com.quaranix.valvivel.widget.tab.TabRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class XRecommendFragment extends BaseTabFragment implements DownloadManager.Listener,HotReadContract.HotReadView, TabListener, TabRefreshListener {

    /**
     * Assigned by the generated binding during ButterKnife.bind in initView. It is null before
     * that call and again after unbind.
     */
    @BindView(R.id.search_placeholder_view)
    SearchPlaceholderView searchPlaceholderView;
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;


    /**
     * setupTabs is protected, so overriding it is enough to swap the presenter without touching
     * this method.
     */
    @Override
    protected BasePresenter createPresenter() {
        return setupTabs();
    }

    @Override
    protected List<Fragment> createFragments() {
        // Builds one inner page per classification, passing that classification's book type. An
        // empty classification list gives a pager with no pages.
        List<Fragment> fragments = new ArrayList<>();
        List<Classification> classificationList = ClassificationManager.getClassifications();
        for (Classification classification : classificationList) {
            fragments.add(XRecommendInnerFragment.newInstance(classification.getBookType()));
        }
        return fragments;
    }

    /**
     * Must stay index-aligned with createFragments. Both read
     * ClassificationManager.getClassifications() separately, so the list must not change between
     * the two calls.
     */
    @Override
    protected List<String> createTitles() {
        List<String> titles = new ArrayList<>();
        List<Classification> classificationList = ClassificationManager.getClassifications();
        for (Classification classification : classificationList) {
            titles.add(classification.getName());
        }
        return titles;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_x_finder;
    }


    /**
     * isColorLight is true when the primary colour is light. In that case the dark tab text and
     * indicator resources are used, and true is passed to the search placeholder. A dark primary
     * colour selects the light resources instead.
     */
    private void applyTheme() {
        int colorPrimary = MApplication.getThemeColor(context);
        boolean isDarkMode = ThemeUtils.isColorLight(colorPrimary);
        appBarLayout.setBackgroundColor(colorPrimary);
        if (isDarkMode) {
            mTlIndicator.setTabTextColors(getResources().getColorStateList(R.color.tl_text_dark_color));
            mTlIndicator.setSelectedTabIndicatorColor(getResources().getColor(R.color.tab_textColor_selected_dark));
        } else {
            mTlIndicator.setTabTextColors(getResources().getColorStateList(R.color.tl_text_light_color));
            mTlIndicator.setSelectedTabIndicatorColor(getResources().getColor(R.color.tab_textColor_selected_light));
        }
        searchPlaceholderView.setTheme(isDarkMode);
    }

    @Override
    protected void initView() {
        // Binding must come first because applyTheme and initListeners use searchPlaceholderView
        // and appBarLayout. Without it those fields are still null.
        ButterKnife.bind(this, rootView);
        super.initView();
        //背景主题适配
        if(!MApplication.getInstance().isNightTheme()){
            applyTheme();
        }

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        searchPlaceholderView.setNavigation(this::startSearch);
        // On each tab selection the host activity gets the current chat unread count, but only
        // when the host is an XHomeActivity. Any other host is left alone.
        mTlIndicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                FragmentActivity activity = getActivity();
                if (activity instanceof XHomeActivity) {
                    ((XHomeActivity) activity).setFragmentUnread(ChatRepository.getInstance().getUnreadCount());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // 下载监听
        VideoDownloadManager.getInstance().getDownloadManager().addListener(this);
    }


    /**
     * Takes the book type from the classification at the current pager position, and any position
     * above 2 falls back to index 0. Example: with page 4 selected, search opens with the first
     * classification's type, while pages 0 to 2 use their own. The list must contain the resulting
     * index.
     */
    private void startSearch(){
        int position = mVp.getCurrentItem();
        if (position>2){
            position = 0;
        }
        String bookType = ClassificationManager.getClassifications().get(position).getBookType();
        XSearchActivity.startSearch(getActivity(), bookType);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //释放下载监听
        VideoDownloadManager.getInstance().getDownloadManager().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected HotReadContract.HotReadPresenter setupTabs() {
        return new XRecommendPresenter();
    }

    @Override
    public void onDownloadChanged(DownloadManager downloadManager, final Download download, Exception finalException) {

    }

    /**
     * Reached from XRecommendPresenter when a classification_change bus event arrives, and it
     * clears every tab held by the base class.
     */
    @Override
    public void onClassificationChanged() {
        removeAllTabs();
    }

    @Override
    public void refreshCurrentTab() {
        // Looks up the page at the pager's current index in the base fragment list. Only
        // XRecommendInnerFragment pages are refreshed, and any other page type is ignored.
        Fragment fragment = (Fragment) fragments.get(mVp.getCurrentItem());
        if(fragment instanceof XRecommendInnerFragment){
            ((XRecommendInnerFragment)fragment).refresh();
        }
    }

    @Override
    public void setCurrentTab(int tabIdx) {
        // Passes the index straight to the pager without checking its range here.
        mVp.setCurrentItem(tabIdx);
    }
}
