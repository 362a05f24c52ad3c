/*
 * Base RecyclerView adapter that can add one footer row after the content rows. Subclasses supply
 * the content count, content view types, holders and binding. The footer exists only while hasMore
 * is set, content is non-empty and state is not 4. It then takes the last position with view type
 * 2001 and is redrawn from state on each bind. Taps on the footer in the end state reach
 * onBottomClick, and taps in the error state reach onRetry.
 */
package com.quaranix.valvivel.home.recommend.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.widget.views.ATEProgressBar;

public abstract class LoadMoreAdapter extends RecyclerView.Adapter {
    /**
     * This is unboxed in shouldShowFooter, so passing null to the constructor would throw once the
     * item count is queried.
     */
    private Boolean hasMore;
    private LoadMoreListener listener;
    /**
     * onCreateViewHolder and onBindViewHolder compare against the literal 2001. A subclass content
     * type equal to 2001 would therefore be treated as the footer.
     */
    protected final int loadMoreViewType = 2001;
    //1 加载中,2 已到底部,3 加载失败,4 不显示底部
    public int state = 4;

    public LoadMoreAdapter(Boolean bool) {
        this.hasMore = bool;
    }

    public abstract RecyclerView.ViewHolder createContentViewHolder(ViewGroup viewGroup, int i);

    /**
     * Does something only in state 2 with a listener set. A tap that arrives after the state has
     * moved on is ignored.
     */
    private void onEndClick(View view) {
        LoadMoreListener loadMoreListener;
        if (this.state == 2 && (loadMoreListener = this.listener) != null) {
            loadMoreListener.onBottomClick();
        }
    }

    private void onRetryClick(View view) {
        LoadMoreListener loadMoreListener;
        if (this.state == 3 && (loadMoreListener = this.listener) != null) {
            loadMoreListener.onRetry();
        }
    }

    /**
     * Each setter passes the current state as the old value, so setLoadState can tell whether the
     * footer row is appearing, changing or going away.
     */
    public void setStateIdle() {
        setLoadState(this.state, 4);
    }

    public void setStateError() {
        setLoadState(this.state, 3);
    }

    public void setStateLoading() {
        setLoadState(this.state, 1);
    }

    public void setStateEnd() {
        setLoadState(this.state, 2);
    }

    /**
     * i is the old state and i2 the new one. State is written first, so getItemCount() already
     * counts the footer. Example: 10 items going 4 to 1 gives getItemCount() = 11, footer at
     * position 10. Moving to 4 takes the whole-list branch, because the footer row disappears.
     */
    private void setLoadState(int i, int i2) {
        this.state = i2;
        if (i2 == 4) {
            notifyDataSetChanged();
        } else if (i == 4) {
            // The old state was 4, so the footer row is new and is reported as inserted at the
            // last position.
            notifyItemInserted(getItemCount() - 1);
        } else {
            // The footer was already present and only its content changes. Example: going from 1
            // to 3 with 10 items rebinds position 10.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    protected String getEndText() {
        return "已经滑到最底部啦~";
    }

    public abstract void bindContentViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract int getContentCount();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == 2001) {
            return new LoadMoreViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_refresh_load_more, viewGroup, false));
        }
        return createContentViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // There is no branch for state 4 because the footer is not in the list then. The loading
        // branch clears the click listener, so taps while loading do nothing.
        if (viewHolder.getItemViewType() == 2001) {
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) viewHolder;
            int i2 = this.state;
            if (i2 == 1) {
                // 0 and 8 are View.VISIBLE and View.GONE.
                loadMoreViewHolder.contentLayout.setVisibility(0);
                loadMoreViewHolder.progressBar.setVisibility(View.VISIBLE);
                loadMoreViewHolder.loadMoreText.setText("正在加载...");
                loadMoreViewHolder.loadMoreLayout.setOnClickListener((View.OnClickListener) null);
            } else if (i2 == 2) {
                loadMoreViewHolder.contentLayout.setVisibility(0);
                loadMoreViewHolder.progressBar.setVisibility(8);
                loadMoreViewHolder.loadMoreText.setText(getEndText());
                loadMoreViewHolder.loadMoreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoadMoreAdapter.this.onEndClick(view);
                    }
                });
            } else if (i2 == 3) {
                loadMoreViewHolder.contentLayout.setVisibility(0);
                loadMoreViewHolder.progressBar.setVisibility(8);
                loadMoreViewHolder.loadMoreText.setText("加载失败,点击重试");
                loadMoreViewHolder.loadMoreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoadMoreAdapter.this.onRetryClick(view);
                    }
                });
            }
        } else {
            bindContentViewHolder(viewHolder, i);
        }
    }

    @Override
    public int getItemViewType(int i) {
        // Only the last position, and only while the footer is shown, gets type 2001. Example: 10
        // items in state 1 give position 10 the value 2001 and position 9 its content type.
        return (i != getItemCount() - 1 || !shouldShowFooter()) ? getContentItemType(i) : 2001;
    }

    public abstract int getContentItemType(int i);

    @Override
    public int getItemCount() {
        return shouldShowFooter() ? getContentCount() + 1 : getContentCount();
    }

    private boolean shouldShowFooter() {
        // All three conditions must hold. No footer is shown for an empty list even while loading
        // or after an error.
        return this.hasMore && getContentCount() > 0 && this.state != 4;
    }

    public void setListener(LoadMoreListener loadMoreListener) {
        this.listener = loadMoreListener;
    }

    public interface LoadMoreListener {
        void onRetry();

        void onBottomClick();
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        View contentLayout;
        FrameLayout loadMoreLayout;
        TextView loadMoreText;
        ATEProgressBar progressBar;

        LoadMoreViewHolder(View view) {
            super(view);
            this.progressBar = (ATEProgressBar) view.findViewById(R.id.progressBar);
            this.loadMoreLayout = (FrameLayout) view.findViewById(R.id.ll_loadmore);
            this.loadMoreText = (TextView) view.findViewById(R.id.tv_loadmore);
            this.contentLayout = view.findViewById(R.id.layout_load_more_content);
        }
    }
}
