/*
 * Builds a tabbed screen on PresenterActivity's hook order. bindViews calls onCreateActivity so
 * the subclass sets and binds its layout. initView then calls bindView, which asks the subclass
 * for fragments and titles, checks that they pair up and attaches an adapter that serves them by
 * index. bindListeners forwards to bindEvent for the subclass's listeners.
 */
package com.telrazo.bookshelf.base;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telrazo.mvp.base.MvpPresenter;

import java.util.List;

/**
 * Activity with a ViewPager and a TabLayout built from parallel fragment and title lists. The
 * subclass sets its content view (with R.id.tab_tl_indicator and R.id.tab_vp) and binds it in
 * onCreateActivity; bindView then fills the pager.
 */
public abstract class BaseTabActivity<T extends MvpPresenter> extends PresenterActivity<T> {

    protected TabLayout mTlIndicator;
    protected ViewPager mVp;

    protected List<Fragment> mFragmentList;
    private List<String> mTitleList;

    /**
     * Forwards to newPresenter, so each tab screen must implement it; a null result still works,
     * because PresenterActivity skips attaching a null presenter.
     */
    @Override
    protected T createPresenter() {
        return newPresenter();
    }

    protected abstract T newPresenter();

    /**
     * Sets the content view and binds it.
     */
    protected abstract void onCreateActivity();

    protected abstract List<Fragment> createTabFragments();

    protected abstract List<String> createTabTitles();

    /**
     * PresenterActivity.onCreate runs this before initView, so mTlIndicator and mVp are bound
     * before bindView uses them.
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        onCreateActivity();
    }

    @Override
    protected void initView() {
        super.initView();
        bindView();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        bindEvent();
    }

    protected void bindView() {
        mFragmentList = createTabFragments();
        mTitleList = createTabTitles();
        // getPageTitle looks titles up by the same position as fragments, so unequal sizes would
        // go out of range there; throwing here fails the screen at creation instead.
        if (mFragmentList.size() != mTitleList.size()) {
            throw new IllegalArgumentException("fragment and title size must equal");
        }
        mVp.setAdapter(new TabFragmentPageAdapter());
        // Keeps up to three pages on each side of the current one alive. With four or fewer tabs,
        // swiping never tears down a fragment's view.
        mVp.setOffscreenPageLimit(3);
        mTlIndicator.setupWithViewPager(mVp);
        // One page needs no tab strip.
        mTlIndicator.setVisibility(mFragmentList.size() > 1 ? View.VISIBLE : View.GONE);
    }

    protected void bindEvent() {
    }

    public void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed; the other
     * pages stop at started.
     */
    private class TabFragmentPageAdapter extends FragmentPagerAdapter {

        TabFragmentPageAdapter() {
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitleList.get(position);
        }
    }
}
