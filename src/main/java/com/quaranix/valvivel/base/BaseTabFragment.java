/*
 * Tab screen that pairs the lists from createFragments and createTitles into a ViewPager, with a
 * TabLayout strip bound by ButterKnife. setupTabs runs from initView and again from removeAllTabs,
 * which first removes all child fragments. The inner adapter reads the current lists each time the
 * pager asks, so replacing both lists along with a new adapter keeps pages and titles in step.
 */
package com.quaranix.valvivel.base;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.material.tabs.TabLayout;
import com.telrazo.mvp.base.MvpPresenter;
import com.quaranix.valvivel.utils.ToastUtils;

import java.util.List;

public abstract class BaseTabFragment<T extends MvpPresenter & PresenterLifecycle> extends BaseFragment<T> {

    @BindView(R.id.tab_tl_indicator)
    protected TabLayout mTlIndicator;
    @BindView(R.id.tab_vp)
    protected ViewPager mVp;

    protected List<Fragment> fragments;
    private List<String> titles;
    protected TabPagerAdapter pagerAdapter;

    @Override
    protected void initView() {
        super.initView();
        setupTabs();
    }

    protected abstract List<Fragment> createFragments();

    protected abstract List<String> createTitles();

    /**
     * Removes all child fragments and sets the tabs up again.
     */
    protected void removeAllTabs() {
        // This local list shadows the fragments field and holds whatever the child manager
        // currently has.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Commits only when something was removed.
        if (fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                ft.remove(fragment);
            }
            ft.commit();
        }
        //reset pager adapter
        mVp.setAdapter(null);
        if (setupTabs()) {
            // Resets to the first page only when the strip is shown, that is, with more than one
            // tab.
            mVp.setCurrentItem(0);
        }
    }

    /**
     * @return true if there is more than one tab
     */
    private boolean setupTabs() {
        fragments = createFragments();
        titles = createTitles();
        verifyFragmentsAndTitles();
        // With one page the pager is set up but the strip is hidden and false is returned. With
        // none, a toast is shown, no adapter is set and false is returned.
        if (fragments.size() > 0) {
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
            mVp.setAdapter(pagerAdapter);
            // Keeps up to three pages on each side of the current one alive.
            mVp.setOffscreenPageLimit(3);
            if (fragments.size() > 1) {
                mTlIndicator.setVisibility(View.VISIBLE);
                mTlIndicator.setupWithViewPager(mVp);
                return true;
            } else {
                mTlIndicator.setVisibility(View.GONE);
            }
        } else {
            ToastUtils.showToast("分类为空");
        }
        return false;
    }

    public int getTabCount() {
        if (mVp == null) {
            return 0;
        }
        PagerAdapter tmp = mVp.getAdapter();
        if (tmp != null) {
            return tmp.getCount();
        }
        return 0;
    }

    public void setCurrentTab(int index) {
        if (mVp == null) {
            return;
        }
        // Only the upper bound is checked: with 3 tabs, index 3 is ignored and index 2 selects the
        // last tab.
        if (index < getTabCount()) {
            mVp.setCurrentItem(index);
        }
    }

    private void verifyFragmentsAndTitles() {
        // Both lists must be non-null and of equal size, since the adapter looks up titles by page
        // position.
        if (this.fragments.size() != this.titles.size()) {
            throw new IllegalArgumentException("fragment and title size must equal");
        }
    }

    /**
     * Inner class, so getItem, getCount and getPageTitle read the outer fields at call time.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
