/*
 * Base fragment that lists presenter-owned pages in a RecyclerView, with swipe-to-refresh and
 * load-more when scrolling stops at the last row. initView calls setupList, which finds the views
 * and installs the layout manager, the lazily created adapter and both listeners. loadData then
 * starts the first page. The presenter pushes changes back through getAdapter and stopRefreshing.
 * A swipe always calls refresh, even while another load runs.
 */
package com.quaranix.valvivel.base.list;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.mvp.base.MvpPresenter;
import com.quaranix.valvivel.base.BaseFragment;
import com.quaranix.valvivel.base.PresenterLifecycle;

import timber.log.Timber;

public abstract class BaseListFragment<T extends PagingContract & PresenterLifecycle & MvpPresenter> extends BaseFragment<T> implements RecyclerListView {
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;
    protected SwipeRefreshLayout refreshLayout;

    @Override
    protected void initView() {
        super.initView();
        setupList();
    }

    protected void setupList() {
        // Cleared so that getAdapter builds a new adapter from createAdapter each time the view is
        // set up, rather than reusing one from an earlier view.
        adapter = null;
        // getView() must be non-null here, so this works only once the fragment's view has been
        // created.
        refreshLayout = getView().findViewById(R.id.refresh_layout);
        recyclerView = getView().findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(getAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastDy;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Timber.d("onScrollStateChanged() called with: recyclerView = [" + recyclerView + "], newState = [" + newState + "]");
                // once scrolling stops at the last item, ask the presenter for the next page
                if (isLoadMoreEnabled() && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // With 20 items and a last visible position of 19, the next page is requested.
                    // An empty list gives NO_POSITION (-1) against -1, so it passes as well.
                    if (layoutManager instanceof LinearLayoutManager &&
                            ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition()
                                    >= recyclerView.getAdapter().getItemCount() - 1) {
                        if (presenter != null && presenter.canLoadMore()) {
                            loadMore();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastDy = dy;
                Timber.d("onScrolled() called with: recyclerView = [" + recyclerView + "], dx = [" + dx + "], dy = [" + dy + "]");
            }
        });
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    presenter.refresh();
                }
            });
        }
    }

    protected abstract boolean isLoadMoreEnabled();

    @Override
    public RecyclerView.Adapter getAdapter() {
        if (adapter == null) {
            adapter = createAdapter();
        }
        return adapter;
    }

    @Override
    public void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void loadData() {
        // The first page is requested only after BaseFragment's own loading step.
        super.loadData();
        presenter.loadFirstPage();
    }

    public void loadMore() {
        presenter.loadMore();
    }

    /**
     * An override that returns something other than a LinearLayoutManager turns scroll-triggered
     * load-more off, because the scroll check needs that type.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    public abstract RecyclerView.Adapter createAdapter();
}
