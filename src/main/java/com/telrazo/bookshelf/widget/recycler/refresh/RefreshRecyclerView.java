package com.telrazo.bookshelf.widget.recycler.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A list with pull-to-refresh and two overlays: a no-data view while the list is empty and an
 * error view after a failed load. With an adapter that loads more, reaching the end of the list
 * asks the load-more listener for the next page.
 */
public class RefreshRecyclerView extends FrameLayout {

    public interface BaseRefreshListener {
        void onRefresh();
    }

    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private BaseRefreshAdapter adapter;
    private BaseRefreshListener refreshListener;
    private View noDataView;
    private View errorView;
    private OnLoadMoreListener loadMoreListener;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        refreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(() -> {
            if (refreshListener != null) {
                refreshListener.onRefresh();
            } else {
                refreshLayout.setRefreshing(false);
            }
        });
        // After a layout (new rows, a finished page) the load-more row may be in view already.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this::checkLoadMore);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setBaseRefreshListener(BaseRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setAdapter(BaseRefreshAdapter adapter, RecyclerView.LayoutManager layoutManager) {
        this.adapter = adapter;
        adapter.setRetryListener(v -> {
            if (loadMoreListener != null) {
                adapter.setLoadMoreState(false, false);
                adapter.setLoadMoreEnabled(false);
                loadMoreListener.loadMoreErrorTryAgain();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Asks for the next page when the load-more row is in view, no refresh runs and the adapter
     * may load more; loading stays off until the page is finished and the owner enables it again.
     */
    private void checkLoadMore() {
        if (adapter == null || loadMoreListener == null || refreshLayout.isRefreshing() || !adapter.canLoadMore()) {
            return;
        }
        if (recyclerView.findViewHolderForAdapterPosition(adapter.getItemCount() - 1) == null) {
            return;
        }
        adapter.setLoadMoreEnabled(false);
        loadMoreListener.startLoadMore();
    }

    /**
     * Both views are added over the list, hidden until needed.
     */
    public void setEmptyViews(View noDataView, View errorView) {
        removeOverlay(this.noDataView);
        removeOverlay(this.errorView);
        this.noDataView = noDataView;
        this.errorView = errorView;
        addOverlay(noDataView);
        addOverlay(errorView);
    }

    private void addOverlay(View view) {
        if (view != null) {
            view.setVisibility(GONE);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void removeOverlay(View view) {
        if (view != null) {
            removeView(view);
        }
    }

    /**
     * Shows the refresh spinner and hides the overlays; the listener is not called.
     */
    public void startRefresh() {
        setVisible(noDataView, false);
        setVisible(errorView, false);
        refreshLayout.setRefreshing(true);
    }

    public void finishRefresh(boolean isAll) {
        finishRefresh(isAll, false);
    }

    /**
     * Stops the spinner and rebinds the rows when asked. When isAll (nothing more to come) and the
     * adapter has no data rows, the no-data view shows.
     */
    public void finishRefresh(boolean isAll, boolean needNotify) {
        refreshLayout.setRefreshing(false);
        if (adapter != null) {
            adapter.setLoadMoreState(isAll, false);
            adapter.setLoadMoreEnabled(true);
        }
        if (adapter != null && needNotify) {
            adapter.notifyDataSetChanged();
        }
        setVisible(errorView, false);
        setVisible(noDataView, isAll && adapter != null && adapter.getDataItemCount() == 0);
    }

    /**
     * A later page is done: the load-more row shows whether more may come. Loading the next page
     * stays off until the owner enables it on the adapter.
     */
    public void finishLoadMore(boolean isAll, boolean needNotify) {
        if (adapter == null) {
            return;
        }
        adapter.setLoadMoreState(isAll, false);
        if (needNotify) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A later page failed: the load-more row becomes a retry button; the rows shown stay.
     */
    public void showLoadMoreError() {
        refreshLayout.setRefreshing(false);
        if (adapter != null) {
            adapter.setLoadMoreState(false, true);
        }
    }

    /**
     * Stops the spinner and shows the error view.
     */
    public void showError() {
        refreshLayout.setRefreshing(false);
        setVisible(noDataView, false);
        setVisible(errorView, true);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
