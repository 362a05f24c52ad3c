/*
 * Base screen built on BaseActivity that shows presenter-owned pages in a vertical RecyclerView,
 * with swipe-to-refresh and load-more at the bottom. onSecondaryClick wires the list through
 * setupRecyclerView. getAdapter builds the adapter once through the subclass's setupToolbar.
 * createAdapter starts the first page, a scroll that stops at the end calls loadMore, and a swipe
 * calls refresh. The presenter reports back through getAdapter and stopRefreshing.
 */
package com.quaranix.valvivel.base.list;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.mvp.base.MvpPresenter;
import com.quaranix.valvivel.base.BaseActivity;
import com.quaranix.valvivel.base.PresenterLifecycle;

public abstract class AdListFragment <T extends PagingContract & PresenterLifecycle & MvpPresenter> extends BaseActivity<T> implements RecyclerListView {
    protected RecyclerView recyclerView2;
    protected RecyclerView.Adapter adapter2;
    protected SwipeRefreshLayout refreshLayout2;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ad_list;
    }

    @Override
    protected void onSecondaryClick() {
        super.onSecondaryClick();
        setupRecyclerView();
    }

    /**
     * Looks up R.id.refresh_layout and R.id.rv_list, so this must run after the content view
     * exists. Without the refresh layout, swipe-to-refresh is simply off; without the list,
     * setLayoutManager throws.
     */
    protected void setupRecyclerView() {
        refreshLayout2 = findViewById(R.id.refresh_layout);
        recyclerView2 = findViewById(R.id.rv_list);
        recyclerView2.setLayoutManager(createLayoutManager());
        recyclerView2.setAdapter(getAdapter());
        recyclerView2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // once scrolling stops at the last item, ask the presenter for the next page
                if (isLoadMoreEnabled() && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // Only works with a LinearLayoutManager. With 20 items, a last visible
                    // position of 19 meets 19 >= 19 and loads more. With an empty adapter the
                    // position is NO_POSITION (-1), and -1 >= -1 passes too.
                    if (layoutManager instanceof LinearLayoutManager &&
                            ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition()
                                    >= recyclerView.getAdapter().getItemCount() - 1) {
                        // canLoadMore blocks a second request while one is running or after the
                        // end has been reached.
                        if (presenter != null && presenter.canLoadMore()) {
                            loadMore();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        if (refreshLayout2 != null) {
            refreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh during a page load is refused: a toast is shown and the spinner
                    // stops at once, while the running load carries on.
                    if (presenter.isLoading()) {
                        showToast("请等待翻页加载完成");
                        stopRefreshing();
                    } else {
                        presenter.refresh();
                    }
                }
            });

        }
    }

    protected abstract boolean isLoadMoreEnabled();

    @Override
    public RecyclerView.Adapter getAdapter() {
        // Built on first call and kept, so the RecyclerView and the presenter work with the same
        // adapter instance.
        if (adapter2 == null) {
            adapter2 = setupToolbar();
        }
        return adapter2;
    }

    public abstract RecyclerView.Adapter setupToolbar();

    @Override
    public void stopRefreshing() {
        if (refreshLayout2 != null) {
            refreshLayout2.setRefreshing(false);
        }
    }

    @Override
    protected void createAdapter() {
        super.createAdapter();
        presenter.loadFirstPage();
    }

    public void loadMore() {
        presenter.loadMore();
    }

    private RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }
}
