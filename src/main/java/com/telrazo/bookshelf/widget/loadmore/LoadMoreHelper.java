/*
 * Adds a status row above and below a RecyclerView's items and asks a listener for earlier or
 * later content when scrolling stops at either end. attach keeps the RecyclerView, and wrapAdapter
 * then builds both status holders and installs a WrapperAdapter that shifts the inner adapter's
 * rows down by one. The show and reset methods set headerState or footerState and redraw the
 * matching holder, and the wrapper reads the same fields when it binds a status row.
 * setLoadMoreListener must come after wrapAdapter, because its scroll callback calls showLoading,
 * which uses the holders.
 */
package com.telrazo.bookshelf.widget.loadmore;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;

public class LoadMoreHelper {
    private static final String TAG = LoadMoreHelper.class.getSimpleName();
    /**
     * Public and mutable; while it is true, each scroll state change is logged.
     */
    public static boolean DEBUG = true;
    private RecyclerView recyclerView;

    private LoadMoreHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * This is the only way to build a helper. wrapAdapter must be called next, because the holders
     * and the wrapper stay null until then.
     */
    public static LoadMoreHelper attach(RecyclerView recyclerView) {
        return new LoadMoreHelper(recyclerView);
    }

    /**
     * States are compared only with == and != in this code, so only their distinctness matters.
     */
    public static final int STATE_LOADING = 0x10;
    public static final int STATE_ERROR = 0x40;
    public static final int STATE_NO_MORE = 0x20;
    public static final int STATE_NORMAL = 0x08;
    /**
     * Each row has its own state, so a top load and a bottom load are tracked apart; in the
     * methods below, -404 selects the header and any other type selects the footer.
     */
    private int headerState = STATE_NORMAL;
    private int footerState = STATE_NORMAL;

    private WrapperAdapter wrapperAdapter;
    private FooterViewHolder headerHolder;
    private FooterViewHolder footerHolder;
    /**
     * Only the scroll listener reads this flag.
     */
    private boolean loadMoreEnabled = true;

    public OnLoadMoreListener loadMoreListener;

    /**
     * Reuses a WrapperAdapter if one is passed and otherwise wraps the given adapter. Each call
     * builds two new holders from the same layout, tagged -404 for the header and -403 for the
     * footer, before the wrapper is installed on the RecyclerView.
     */
    public LoadMoreHelper wrapAdapter(RecyclerView.Adapter innerAdapter) {
        if (innerAdapter instanceof WrapperAdapter) {
            wrapperAdapter = (WrapperAdapter) innerAdapter;
        } else {
            wrapperAdapter = new WrapperAdapter(innerAdapter);
        }


        View footerView = LayoutInflater.from(recyclerView.getContext())
                .inflate(R.layout.item_cartoon_header_footer, recyclerView, false);
        View headView = LayoutInflater.from(recyclerView.getContext())
                .inflate(R.layout.item_cartoon_header_footer, recyclerView, false);
        headerHolder = new FooterViewHolder(headView, -404);
        footerHolder = new FooterViewHolder(footerView, -403);
        // observeAdapter also receives the inner adapter, but it registers its observer only on
        // the wrapper.
        observeAdapter(wrapperAdapter, innerAdapter);
        recyclerView.setAdapter(wrapperAdapter);
        return this;
    }

    /**
     * Any type other than -404, -403 included, targets the footer.
     */
    public void showNoMore(int type) {
        if (type == -404) {
            headerState = STATE_NO_MORE;
            headerHolder.setState(headerState);
        } else {
            footerState = STATE_NO_MORE;
            footerHolder.setState(footerState);
        }
    }

    public void resetState(int type) {
        if (type == -404) {
            headerState = STATE_NORMAL;
            headerHolder.setState(headerState);
        } else {
            footerState = STATE_NORMAL;
            footerHolder.setState(footerState);
        }
    }

    public void showLoading(int type) {
        if (type == -404) {
            headerState = STATE_LOADING;
            headerHolder.setState(headerState);
        } else {
            footerState = STATE_LOADING;
            footerHolder.setState(footerState);
        }
    }

    private void observeAdapter(WrapperAdapter adapter, RecyclerView.Adapter innerAdapter) {
        // The wrapper hands on the inner adapter's changes as its own rows.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                logEvent("onChanged");
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                logEvent("onItemRangeChanged1");
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                logEvent("onItemRangeInserted");
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                logEvent("onItemRangeRemoved");
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                logEvent("onItemRangeMoved");
            }

            private void logEvent(String event) {
            }
        });
    }

    /**
     * Each call adds another scroll listener to the RecyclerView, and earlier ones stay registered
     * with the listener they captured.
     */
    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Holds the vertical delta of the latest scroll step and keeps it after scrolling
            // stops, so the idle check can see whether that last step moved the list.
            private int lastDy;

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                lastDy = dy;
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                if (DEBUG) {
                    Log.d(TAG, "setLoadingState() called with: onScrollStateChanged newState = [" + scrollState + "]");
                }
                if (!loadMoreEnabled)
                    return;

                // Acts only once scrolling has settled, and only with a LinearLayoutManager; other
                // layout managers never trigger a load here.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                        int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                        int itemCount = linearLayoutManager.getItemCount();
                        Log.d(TAG,
                                "onScrollStateChanged() called with: firstVisiblePosition = [" + firstVisiblePosition + "], lastVisiblePosition = [" + lastVisiblePosition + "]lastDy|" + this.lastDy + "|scrollx|" + view.getScrollY());
                        // Either load the next part at the bottom or the previous part at the top
                        if ((firstVisiblePosition != 0 && this.lastDy != 0) || (lastVisiblePosition == itemCount - 1 && footerState != STATE_NO_MORE)) {
                            // A bottom load also needs the last adapter row in view and a footer
                            // that is neither loading nor at its end. For example, with 10 inner
                            // items (12 rows), first visible 3, last visible 11, a nonzero last dy
                            // and an idle footer, this shows loading and calls onLoadNext; with
                            // last visible 8 instead, nothing happens.
                            if (lastVisiblePosition >= (view.getAdapter().getItemCount() - 1)
                                    && footerState != LoadMoreHelper.STATE_LOADING && footerState != LoadMoreHelper.STATE_NO_MORE) {
                                //show footer
                                showLoading(-403);
                                // showLoading runs first, so the footer's loading state blocks a
                                // repeat request on the next idle event until the caller calls
                                // resetState or showNoMore.
                                listener.onLoadNext();
                            }
                        } else if (headerState != LoadMoreHelper.STATE_LOADING && headerState != LoadMoreHelper.STATE_NO_MORE) {
                            // Reached when the outer test fails. For example, with first visible 0
                            // and last visible 5 of 12 rows, the previous part is requested unless
                            // the header is already loading or at its end.
                            showLoading(-404);
                            listener.onLoadPrevious();
                        }
                    }
                }

            }
        });
    }

    /**
     * As an inner class, it reads the helper's holders and states directly. Row 0 is the header,
     * rows 1 to n are the inner items and row n+1 is the footer; with no inner items it shows no
     * rows at all.
     */
    public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public RecyclerView.Adapter innerAdapter;

        public WrapperAdapter(RecyclerView.Adapter innerAdapter) {
            this.innerAdapter = innerAdapter;
            // The inner adapter's positions sit one row down, below the header. The status rows
            // come with the first item and go with the last, so those changes redraw the list.
            innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + 1, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    // When an insert fills a previously empty adapter, the header and footer
                    // appear along with the items, so the whole list is redrawn. For example,
                    // inserting 5 items into an empty adapter goes from 0 rows to 7.
                    if (innerAdapter.getItemCount() == itemCount) {
                        notifyDataSetChanged();
                    } else {
                        notifyItemRangeInserted(positionStart + 1, itemCount);
                    }
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    if (innerAdapter.getItemCount() == 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyItemRangeRemoved(positionStart + 1, itemCount);
                    }
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition + 1, toPosition + 1);
                }
            });
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            innerAdapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            innerAdapter.onDetachedFromRecyclerView(recyclerView);
        }

        /**
         * The base adapter handles status holders; every other holder goes to the inner adapter,
         * which created it.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder w) {
            if (w instanceof FooterViewHolder) {
                super.onViewRecycled(w);
            } else {
                innerAdapter.onViewRecycled(w);
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder w) {
            if (w instanceof FooterViewHolder) {
                super.onViewDetachedFromWindow(w);
            } else {
                innerAdapter.onViewDetachedFromWindow(w);
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder w) {
            if (w instanceof FooterViewHolder) {
                super.onViewAttachedToWindow(w);
            } else {
                innerAdapter.onViewAttachedToWindow(w);
            }
        }

        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder w) {
            if (w instanceof FooterViewHolder) {
                return super.onFailedToRecycleView(w);
            } else {
                return innerAdapter.onFailedToRecycleView(w);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (innerAdapter.getItemCount() == 0) {
                return innerAdapter.getItemViewType(position);
            }
            // -404 and -403 double as view types, so the inner adapter's own view types must avoid
            // these values.
            if (isHeaderPosition(position)) {
                return -404;
            } else if (isFooterPosition(position)) {
                return -403;
            }
            return innerAdapter.getItemViewType(toInnerPosition(position));
        }

        @Override
        public int getItemCount() {
            // The count grows by one for each holder that exists. For example, 10 inner items give
            // 12 rows, with the header at 0 and the footer at 11.
            final int count = innerAdapter == null ? 0 : innerAdapter.getItemCount();
            if (count == 0) {
                return 0;
            }

            //header item --- item --- footer item
            int itemCount = count + (footerHolder == null ? 0 : 1);

            return itemCount + (headerHolder == null ? 0 : 1);
        }


        private boolean isFooterPosition(int position) {
            // The footer sits right after the last inner row: an inner count of 10 puts it at
            // position 11.
            return footerHolder != null && innerAdapter.getItemCount() + 1 == position;
        }

        private boolean isHeaderPosition(int position) {
            return headerHolder != null && position == 0;
        }

        private int toInnerPosition(int position) {
            // Subtracts one for the header whenever the inner adapter has items, so wrapper row 1
            // maps to inner row 0.
            if (innerAdapter == null || innerAdapter.getItemCount() != 0) return --position;
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Status rows get fixed ids equal to their view types.
            if (isHeaderPosition(position)) {
                return -404;
            } else if (isFooterPosition(position)) {
                return -403;
            }
            return innerAdapter.getItemId(toInnerPosition(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Returns the one prebuilt holder for each status row instead of inflating a new view.
            if (viewType == -404) {
                return headerHolder;
            } else if (viewType == -403) {
                return footerHolder;
            }
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder w, int i) {
            // Status rows are reset from the helper's current state on every bind, and the tag
            // decides whether the footer state or the header state is used.
            if (w instanceof FooterViewHolder) {
                FooterViewHolder footerViewHolder = (FooterViewHolder) w;
                if (footerViewHolder.getType() == -403) {
                    footerViewHolder.setState(footerState);
                } else {
                    footerViewHolder.setState(headerState);
                }
            } else {
                innerAdapter.onBindViewHolder(w, toInnerPosition(i));
            }
        }
    }
}
