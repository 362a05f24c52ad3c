/*
 * Lists candidate sources for a book inside a BaseRefreshAdapter, filling its data-item hooks with
 * one row per SearchBookBean. Callers grow the list with appendSources, possibly over several
 * batches, and empty it with clearSources; each change redraws the whole list. A row shows the
 * source origin, the latest chapter or a fallback string, and an icon when the bean is flagged as
 * the current source. A tap hands the bean, its position and the row view to the registered
 * listener.
 */
package com.quaranix.valvivel.common.detail.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.widget.recycler.refresh.BaseRefreshAdapter;
import com.quaranix.valvivel.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 换源列表适配器
 */
public class SourceAdapter extends BaseRefreshAdapter {
    private List<SearchBookBean> sources = new ArrayList<>();
    private ItemClickListener<SearchBookBean> listener;

    public SourceAdapter(Boolean enableRefresh) {
        super(enableRefresh);
    }

    public void setOnItemClickListener(ItemClickListener<SearchBookBean> listener) {
        this.listener = listener;
    }

    /**
     * Adds to the existing entries instead of replacing them, so a bean passed in two batches
     * appears twice.
     */
    public void appendSources(List<SearchBookBean> searchBookBeans) {
        this.sources.addAll(searchBookBeans);
        notifyDataSetChanged();
    }

    public void clearSources() {
        this.sources.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new SourceAdapter.SourceHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_x_change_source, parent, false));
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, final int position) {
        SourceAdapter.SourceHolder sourceHolder = (SourceAdapter.SourceHolder) holder;
        SearchBookBean rsBean = sources.get(position);
        // TextUtils.isEmpty treats null and empty text alike, and both fall back to the
        // no_last_chapter string resource.
        if (TextUtils.isEmpty(rsBean.getLastChapter())) {
            sourceHolder.lastChapter.setText(R.string.no_last_chapter);
        } else {
            sourceHolder.lastChapter.setText(rsBean.getLastChapter());
        }
        // Removes any compound drawables so none is left beside the chapter text on a reused row.
        sourceHolder.lastChapter.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        sourceHolder.origin.setText(rsBean.getOrigin());
        sourceHolder.currentIcon
                .setVisibility(rsBean.getIsCurrentSource() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(view -> handleItemClick(position, holder, view));
    }

    private void handleItemClick(int position, RecyclerView.ViewHolder holder, View view) {
        listener.onItemClick(sources.get(position), position, holder.itemView);
    }

    /**
     * Every data row uses the single view type 0.
     */
    @Override
    public int getDataItemViewType(int position) {
        return 0;
    }

    @Override
    public int getDataItemCount() {
        return sources.size();
    }

    class SourceHolder extends RecyclerView.ViewHolder {
        TextView origin;
        TextView lastChapter;
        ImageView currentIcon;

        SourceHolder(View itemView) {
            super(itemView);
            origin = itemView.findViewById(R.id.tv_name);
            lastChapter = itemView.findViewById(R.id.tv_update);
            currentIcon = itemView.findViewById(R.id.iv_current_source);
        }
    }
}
