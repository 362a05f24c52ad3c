package com.quaranix.valvivel.widget.tab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.data.bean.Start;
import com.quaranix.valvivel.data.constants.Type;
import com.quaranix.valvivel.home.ad.XAdFragment;
import com.quaranix.valvivel.home.bookshelf.XBookShelfFragment;
import com.quaranix.valvivel.home.finder.XFinderFragment;
import com.quaranix.valvivel.home.hotred.XHotReadFragment;
import com.quaranix.valvivel.home.profile.XProfileFragment;
import com.quaranix.valvivel.home.recommend.XRecommendFragment;
import com.quaranix.valvivel.utils.AppPrefs;

/**
 * Builds the home tabs of a StableFragmentTabHost, one per Type.HomeTabTag in index order, and
 * switches their fragments in R.id.realtabcontent. The start info may give a tab another page
 * (Start.getTabPage): "hot" for the hot-read list, "ad" for the ad tabs. A tab's fragment is created the first time the
 * tab is shown; after that it is only hidden and shown, so it keeps its views and state. The page
 * being shown gets setUserVisibleHint(true) once its transaction has run, the page left gets
 * false.
 */
public class StableTabManager implements TabHost.OnTabChangeListener {

    public interface OnTabSelectedListener {
        /**
         * Called for every tap on a tab, the current one included, before the tab is switched.
         */
        void onTabSelected(View tab, int position);
    }

    private final StableFragmentTabHost tabHost;
    private final FragmentManager fragmentManager;
    private final Context context;
    private final Type.HomeTabTag[] tags = Type.HomeTabTag.values();
    private final Fragment[] fragments = new Fragment[tags.length];
    private int shownIndex = -1;
    private OnTabSelectedListener onTabSelectedListener;
    private TabHost.OnTabChangeListener onTabChangeListener;

    public StableTabManager(StableFragmentTabHost tabHost, FragmentManager fragmentManager, Context context) {
        this.tabHost = tabHost;
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    public void setup() {
        tabHost.setup();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Type.HomeTabTag tag : tags) {
            View indicator = inflater.inflate(R.layout.item_home_tab, tabHost.getTabWidget(), false);
            SimpleMenuItem icon = indicator.findViewById(R.id.ivTabIcon);
            icon.setImageResource(iconOf(tag));
            TextView title = indicator.findViewById(R.id.tv_tab_title);
            title.setText(titleOf(tag));
            tabHost.addTab(tabHost.newTabSpec(tag.tab).setIndicator(indicator).setContent(this::createTabContent));
            // Fragments the activity restored after a restart are taken over, not built again
            fragments[tag.index] = fragmentManager.findFragmentByTag(tag.tab);
        }
        TabWidget tabWidget = tabHost.getTabWidget();
        for (int i = 0; i < tabWidget.getTabCount(); i++) {
            final int position = i;
            tabWidget.getChildTabViewAt(i).setOnClickListener(v -> onTabClicked(v, position));
        }
        tabHost.setOnTabChangedListener(this);
        // Shows the current tab once the host is on screen, if no tab has been chosen by then
        tabHost.post(() -> showTab(tabHost.getCurrentTab()));
    }

    private void onTabClicked(View tab, int position) {
        if (onTabSelectedListener != null) {
            onTabSelectedListener.onTabSelected(tab, position);
        }
        tabHost.setCurrentTab(position);
    }

    private View createTabContent(String tag) {
        View content = new View(context);
        content.setMinimumWidth(0);
        content.setMinimumHeight(0);
        return content;
    }

    @Override
    public void onTabChanged(String tabId) {
        showTab(tabHost.getCurrentTab());
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
    }

    private void showTab(int index) {
        if (index < 0 || index == shownIndex) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i != index && fragments[i] != null) {
                ft.hide(fragments[i]);
                if (i == shownIndex) {
                    fragments[i].setUserVisibleHint(false);
                }
            }
        }
        Fragment target = fragments[index];
        if (target == null) {
            target = createFragment(tags[index]);
            fragments[index] = target;
            ft.add(R.id.realtabcontent, target, tags[index].tab);
        } else {
            ft.show(target);
        }
        final Fragment shown = target;
        ft.runOnCommit(() -> shown.setUserVisibleHint(true));
        ft.commit();
        shownIndex = index;
    }

    private static String pageOf(Type.HomeTabTag tag) {
        Start start = AppPrefs.getStartInfo();
        // The Mine tab keeps its page: Home reads its profile page there
        String page = start == null || tag == Type.HomeTabTag.mine ? null : start.getTabPage(tag.tab);
        return page == null ? tag.tab : page;
    }

    private static Fragment createFragment(Type.HomeTabTag tag) {
        switch (pageOf(tag)) {
            case "recommend":
                return new XRecommendFragment();
            case "find":
                return new XFinderFragment();
            case "bookshelf":
                return new XBookShelfFragment();
            case "hot":
                return new XHotReadFragment();
            case "ad":
                return new XAdFragment();
            case "mine":
            default:
                return new XProfileFragment();
        }
    }

    private static int titleOf(Type.HomeTabTag tag) {
        switch (pageOf(tag)) {
            case "recommend":
                return R.string.home_tab_recommend;
            case "find":
                return R.string.home_tab_find;
            case "bookshelf":
                return R.string.home_tab_bookshelf;
            case "hot":
                return R.string.home_tab_hot;
            case "ad":
                return R.string.home_tab_ad;
            case "mine":
            default:
                return R.string.home_tab_mine;
        }
    }

    private static int iconOf(Type.HomeTabTag tag) {
        switch (tag) {
            case recommend:
                return R.drawable.ic_home_tab_recommend;
            case find:
                return R.drawable.ic_home_tab_find;
            case bookshelf:
                return R.drawable.ic_home_tab_bookshelf;
            case mine:
            default:
                return R.drawable.ic_home_tab_mine;
        }
    }

    public int getTabCount() {
        return tabHost.getTabWidget().getTabCount();
    }

    public int getCurrentTab() {
        return tabHost.getCurrentTab();
    }

    /**
     * Switches to the tab, or shows the current tab's page if it has not been shown yet.
     */
    public void setCurrentTab(int index) {
        if (index == tabHost.getCurrentTab()) {
            showTab(index);
        } else {
            tabHost.setCurrentTab(index);
        }
    }

    /**
     * The tab's page, or null before the tab has been shown once.
     */
    public Fragment getFragment(int index) {
        return fragments[index];
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.onTabSelectedListener = listener;
    }

    public void setOnTabChangedListener(TabHost.OnTabChangeListener listener) {
        this.onTabChangeListener = listener;
    }
}
