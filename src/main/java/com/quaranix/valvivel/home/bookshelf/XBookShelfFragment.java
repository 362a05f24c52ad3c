/*
 * Shelf home page that pairs a tab strip with a pager holding one XBookShelfChildFragment per
 * classification from ClassificationManager. Titles come from the same list in the same order, so
 * tab i, page i and classification i share one book type. The current page is saved under
 * "shelf_tab_index" in onStop and in selectTabByType, and initView restores it. Child fragments
 * call selectTabByType after a book is added. Outside night theme, the app bar and tab colours
 * follow the theme colour. Debug builds also get a test menu, and the search bar opens search for
 * the current page's type.
 */
package com.quaranix.valvivel.home.bookshelf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.telrazo.bookshelf.MApplication;
import com.telrazo.bookshelf.service.WebService;
import com.telrazo.bookshelf.utils.ThemeUtils;
import com.telrazo.mvp.base.BasePresenter;
import com.quaranix.valvivel.contract.ClassificationContract;
import com.quaranix.valvivel.base.BaseTabFragment;
import com.quaranix.valvivel.common.classifysort.ClassificationManager;
import com.quaranix.valvivel.common.invite.XInviteActivity;
import com.quaranix.valvivel.common.search.XSearchActivity;
import com.quaranix.valvivel.common.settings.XSettingsActivity;
import com.quaranix.valvivel.data.bean.Classification;
import com.quaranix.valvivel.data.chat.ChatRepository;
import com.quaranix.valvivel.home.GlobalErrorHandler;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.utils.DebugUtils;
import com.quaranix.valvivel.widget.SearchPlaceholderView;
import com.quaranix.valvivel.widget.tab.TabListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架主页,配合着viewPager和相对应的fragment（书架子页）
 */
public class XBookShelfFragment extends BaseTabFragment implements ClassificationContract.ClassificationContractView, TabListener {
    @BindView(R.id.cardView)
    CardView cardView;
    @BindView(R.id.search_placeholder_view)
    SearchPlaceholderView searchPlaceholderView;
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;

    private int generatedId = View.generateViewId();


    @Override
    protected BasePresenter createPresenter() {
        // Presenter creation goes through setupTabs, which subclasses can override.
        return setupTabs();
    }

    @Override
    protected List<Fragment> createFragments() {
        // Page order must match createTitles, which walks the same classification list.
        List<Classification> classifications = ClassificationManager.getClassifications();
        List<Fragment> fragmentList = new ArrayList<>();
        for (Classification classification : classifications) {
            fragmentList.add(XBookShelfChildFragment.newInstance(classification.getBookType()));
        }
        return fragmentList;

    }


    @Override
    protected List<String> createTitles() {
        List<Classification> classifications = ClassificationManager.getClassifications();
        List<String> titles = new ArrayList<>();
        for (Classification classification : classifications) {
            titles.add(classification.getName());
        }
        return titles;
    }

    /**
     * Uses the first classification whose type matches, saves its index and switches to it. With
     * no match, neither the tab nor the saved index changes. For example, a type found at index 2
     * stores 2 and shows page 2.
     */
    void selectTabByType(String bookType) {
        List<Classification> classifications = ClassificationManager.getClassifications();
        for (int i = 0; i < classifications.size(); i++) {
            if (bookType.equals(classifications.get(i).getBookType())) {
                preferences.edit().putInt("shelf_tab_index", i).apply();
                setCurrentTab(i);
                break;
            }
        }
    }


    /**
     * 按主题色设置标题栏和标签的颜色
     */
    private void verifyFragmentsAndTitles() {
        // Whether the theme colour is dark decides the tab text colours, the indicator colour and
        // the search placeholder's theme.
        int bgAppBar = MApplication.getThemeColor(preferences);
        boolean isDark = ThemeUtils.isColorDark(bgAppBar);
        appBarLayout.setBackgroundColor(bgAppBar);
        if (isDark) {
            mTlIndicator.setTabTextColors(getResources().getColorStateList(R.color.tl_text_dark_color));
            mTlIndicator.setSelectedTabIndicatorColor(getResources().getColor(R.color.tab_textColor_selected_dark));
        } else {
            mTlIndicator.setTabTextColors(getResources().getColorStateList(R.color.tl_text_light_color));
            mTlIndicator.setSelectedTabIndicatorColor(getResources().getColor(R.color.tab_textColor_selected_light));
        }
        searchPlaceholderView.setTheme(isDark);
    }

    @Override
    protected void initView() {
        // Binding runs before super.initView so the bound views are already set for anything the
        // base setup touches.
        ButterKnife.bind(this, rootView);
        super.initView();
        // In night theme these colours are not applied, and the layout's own colours stay.
        if (!MApplication.getInstance().isNightTheme()) {
            verifyFragmentsAndTitles();
        }
        mTlIndicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Every tab selection pushes the current unread count to the home activity when
                // that activity is XHomeActivity.
                FragmentActivity activity = getActivity();
                // The unread message count goes to the home activity, and only to XHomeActivity.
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
        // Restores the last saved page, or page 0 when none is stored.
        mVp.setCurrentItem(preferences.getInt("shelf_tab_index", 0));
        if (DebugUtils.isDebug()) {
            searchPlaceholderView.setRightAction("测试", R.drawable.ic_debug, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        showDebugMenu(v);
                    }
                }
            });
        }
        searchPlaceholderView.setNavigation(this::onSearchClick);
    }

    private void onSearchClick() {

        int currentItem = mVp.getCurrentItem();
        // Any page index above 2 falls back to classification 0. For example, page 4 searches with
        // the first classification's type, while page 1 uses the second's.
        if (currentItem > 2) {
            currentItem = 0;
        }
        String bookType = ClassificationManager.getClassifications().get(currentItem).getBookType();
        XSearchActivity.startSearch(getActivity(), bookType);
    }


    private void showDebugMenu(View v) {
        // Clicks are routed by comparing the item title with these strings, so each title must
        // stay unique.
        final String[] items = {"WEB服务", "全局错误码测试", "旧版主页", "旧版设置",  "下载应用or邀请页面"};
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        for (String item : items) {
            popupMenu.getMenu().add(item);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String titleName = item.getTitle().toString();
                if (titleName.equals(items[0])) {
                    WebService.start(getActivity());
                } else if (titleName.equals(items[1])) {
                    new GlobalErrorHandler.ErrorCodeDebugDialog(getActivity()).showErrorCodePicker();
                } else if (titleName.equals(items[2])) {
                    Intent intent = new Intent(getActivity(), XHomeActivity.class);
                    startActivity(intent);
                }else if (titleName.equals(items[3])) {
                    Intent intent = new Intent(getActivity(), XSettingsActivity.class);
                    startActivity(intent);
                } else if (titleName.equals(items[4])) {
                    XInviteActivity.start(getContext());
                }
                // Returns false for every entry, so the click is reported as not handled.
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bookshelf;
    }

    protected ClassificationContract.ClassificationContractPresenter setupTabs() {
        return new ClassificationPresenter();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the visible page so that initView can restore it next time.
        preferences.edit().putInt("shelf_tab_index", mVp.getCurrentItem()).apply();
    }

    @Override
    public void reload() {
        // Reload only removes the tabs here.
        removeAllTabs();
    }

    public void selectTab(int selectedTab) {
        // Unlike selectTabByType, this does not save the index. It is only written later, in
        // onStop.
        mVp.setCurrentItem(selectedTab);
    }
}
