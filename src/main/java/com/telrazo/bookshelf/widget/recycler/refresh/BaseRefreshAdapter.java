package com.telrazo.bookshelf.widget.recycler.refresh;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter of a {@link RefreshRecyclerView}: subclasses give their data rows, and the list shows
 * its no-data view while {@link #getDataItemCount()} is 0.
 */
public abstract class BaseRefreshAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Whether the list pages by loading more at its end. Every list here only refreshes (false),
     * so no load-more row is drawn.
     */
    private final boolean needLoadMore;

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

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindItemHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return getDataItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return getDataItemCount();
    }
}
