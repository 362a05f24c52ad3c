/*
 * Shows ad categories as tabs, one page per category. On loadData the AdPresenter fetches the
 * categories and calls back showCategories. That method puts an extra leading entry in front,
 * backs the ViewPager with a pager adapter that makes an AdListFragment per category id, and links
 * the TabLayout to the pager for titles.
 */
package com.quaranix.valvivel.home.ad;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.material.tabs.TabLayout;
import com.quaranix.valvivel.base.BaseFragment;
import com.quaranix.valvivel.contract.CategoryContract;
import com.quaranix.valvivel.data.bean.AdCategory;
import com.quaranix.valvivel.home.ad.list.AdListFragment;
import com.quaranix.valvivel.widget.SearchPlaceholderView;

import java.util.List;

public class XAdFragment extends BaseFragment implements CategoryContract.CategoryView {

    @BindView(R.id.search_placeholder_view)
    public SearchPlaceholderView mSearchPlaceholderView;
    @BindView(R.id.tab_tl_indicator)
    TabLayout mTabTlIndicator;
    @BindView(R.id.tab_vp)
    ViewPager mTabVp;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_x_finder;
    }

    @Override
    protected void initView() {
        // Fields marked @BindView are filled from rootView before the base setup runs.
        ButterKnife.bind(this, rootView);
        super.initView();
    }

    protected CategoryContract.CategoryPresenter createPresenter(){
        return new AdPresenter();
    }

    @Override
    protected void loadData() {
        super.loadData();
        ((CategoryContract.CategoryPresenter) presenter).loadCategories();
    }

    @Override
    public void showCategories(List<AdCategory> categories) {
        // Leading tab with id 0 that lists every category
        AdCategory allCategory = new AdCategory();
        allCategory.setId(0L);
        allCategory.setTitle("全部");
        // Inserting at index 0 shifts the fetched entries right: with fetched [A id 5, B id 7] the
        // pages become the added entry with id 0, then A, then B, and page 0 is built with
        // newInstance(0). The list passed in is itself changed.
        categories.add(0, allCategory);
        // The adapter reads the categories list on each call, so count, titles and pages all
        // follow that one list.
        mTabVp.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return categories.get(position).getTitle();
            }

            @Override
            public Fragment getItem(int position) {
                return AdListFragment.newInstance(categories.get(position).getId());
            }
        });
        // Tabs are generated from the adapter's page count and getPageTitle, and selecting one
        // moves the pager.
        mTabTlIndicator.setupWithViewPager(mTabVp);
    }
}
