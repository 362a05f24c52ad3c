package com.telrazo.bookshelf.widget.recycler.refresh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;

/**
 * Adapter of a {@link RefreshRecyclerView}: subclasses give their data rows, and the list shows
 * its no-data view while {@link #getDataItemCount()} is 0. A list that loads more at its end
 * (needLoadMore) gets one more row after the data rows: loading, all loaded, or a failure to tap.
 */
public abstract class BaseRefreshAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * The load-more row's view type; data rows must use another one.
     */
    public static final int VIEW_TYPE_LOAD_MORE = 2002;

    /**
     * Whether the list pages by loading more at its end. Without it no load-more row is drawn.
     */
    private final boolean needLoadMore;
    /**
     * Whether reaching the end may ask for the next page now (off while a page is loading).
     */
    private boolean loadMoreEnabled = true;
    /**
     * Nothing more to load.
     */
    private boolean isAll;
    /**
     * The last load-more failed.
     */
    private boolean loadMoreError;
    private View.OnClickListener retryListener;

    public BaseRefreshAdapter(Boolean needLoadMore) {
        this.needLoadMore = needLoadMore != null && needLoadMore;
    }

    public boolean isNeedLoadMore() {
        return needLoadMore;
    }

    public abstract VH onCreateItemHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemHolder(VH holder, int position);

    public abstract int getDataItemViewType(int position);

    public abstract int getDataItemCount();

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    /**
     * Whether reaching the end should ask for the next page: there are data rows, more may come,
     * the last try did not fail and no page is loading.
     */
    boolean canLoadMore() {
        return needLoadMore && loadMoreEnabled && !isAll && !loadMoreError && getDataItemCount() > 0;
    }

    /**
     * Sets what the load-more row shows; a failure makes it a retry button.
     */
    void setLoadMoreState(boolean isAll, boolean loadMoreError) {
        this.isAll = isAll;
        this.loadMoreError = loadMoreError;
        if (hasLoadMoreRow()) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    void setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

    private boolean hasLoadMoreRow() {
        return needLoadMore && getDataItemCount() > 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOAD_MORE) {
            // Only this adapter binds the row, so the cast to the subclass's holder type is never
            // relied on.
            return (VH) new LoadMoreHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_refresh_load_more, parent, false));
        }
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (holder instanceof LoadMoreHolder) {
            ((LoadMoreHolder) holder).bind(loadMoreError, isAll, retryListener);
        } else {
            onBindItemHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (hasLoadMoreRow() && position == getDataItemCount()) {
            return VIEW_TYPE_LOAD_MORE;
        }
        return getDataItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return getDataItemCount() + (hasLoadMoreRow() ? 1 : 0);
    }

    private static class LoadMoreHolder extends RecyclerView.ViewHolder {
        private final View progressBar;
        private final TextView textView;

        LoadMoreHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
            textView = itemView.findViewById(R.id.tv_loadmore);
        }

        void bind(boolean loadMoreError, boolean isAll, View.OnClickListener retryListener) {
            if (loadMoreError) {
                progressBar.setVisibility(View.GONE);
                textView.setText("加载失败，点击重试");
                itemView.setOnClickListener(retryListener);
            } else if (isAll) {
                progressBar.setVisibility(View.GONE);
                textView.setText("已经到底了");
                itemView.setOnClickListener(null);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                textView.setText("正在加载...");
                itemView.setOnClickListener(null);
            }
        }
    }
}
