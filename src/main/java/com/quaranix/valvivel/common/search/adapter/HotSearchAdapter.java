/*
 * Feeds the search landing screen with at most two rows: a top row that lays out hot-search
 * keywords in a flexbox, and a footer row holding a nested list of search history. Whether the
 * hot-search list was last set non-empty decides the row count: two rows with data, otherwise only
 * the footer. The history keywords live in this outer adapter and the inner HistoryAdapter reads
 * them, and a new HistoryAdapter is made each time the footer binds. All clicks go to one listener
 * and differ in their arguments: a HotSearch with -1, null with the footer position for clear-all,
 * or a keyword string with its index.
 */
package com.quaranix.valvivel.common.search.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.flexbox.FlexboxLayout;
import com.quaranix.valvivel.data.bean.HotSearch;
import com.quaranix.valvivel.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class HotSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<HotSearch> hotSearches = new ArrayList<>();
    private Activity activity;
    /**
     * True when the last setHotSearches got a non-empty list; it alone sets the item count and so
     * whether the top row exists.
     */
    private boolean hasData;
    private ItemClickListener<Object> listener;
    private List<String> historyKeywords = new ArrayList<>();
    /**
     * Replaced on every footer bind, so setHistory and removeHistory notify whichever instance the
     * footer shows last.
     */
    private HistoryAdapter historyAdapter = new HistoryAdapter();

    public HotSearchAdapter(Activity activity) {
        this.activity=activity;
    }

    public void setOnItemClickListener(ItemClickListener<Object> listener) {
        this.listener = listener;
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_view);
            clearAllView = itemView.findViewById(R.id.iv_clear_all);
        }

        RecyclerView recyclerView;
        TextView clearAllView;
    }

    public void setHotSearches(List<HotSearch> hotSearches) {
        // An empty list keeps the old hotSearches content but hides the top row by clearing
        // hasData; a null list throws on size().
        if (hotSearches.size() > 0) {
            hasData = true;
            this.hotSearches.clear();
            this.hotSearches.addAll(hotSearches);
        } else {
            hasData = false;
        }
        notifyDataSetChanged();
    }

    public void setHistory(List<String> items) {
        // Cleared and refilled in place, so every HistoryAdapter keeps reading the same list
        // object.
        historyKeywords.clear();
        historyKeywords.addAll(items);
        // Until the footer binds, this notifies the first HistoryAdapter, which nothing shows yet;
        // the footer's own adapter reads the same list when it binds.
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * 移除搜索历史
     *
     * @param index 要移除的位置
     */
    public void removeHistory(long index) {
        // An index outside 0 to size - 1 leaves the list unchanged.
        if (index >= 0 && index < historyKeywords.size()) {
            historyKeywords.remove((int) index);
        }
        // The full refresh after the removal makes every row rebind, so the positions captured in
        // the click handlers match the shortened list.
        historyAdapter.notifyItemRemoved((int) index);
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With one item the only row is the footer (type 2); with two, position 0 is the top row
        // (type 1) and position 1 the footer.
        if (getItemCount() == 1) {
            return 2;
        } else if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Type 1 inflates the top layout; any other type inflates the footer layout.
        return i == 1 ? new TopViewHolder(activity.getLayoutInflater().inflate(R.layout.item_search_top_part, viewGroup, false)) : new FooterViewHolder(activity.getLayoutInflater().inflate(R.layout.item_search_bottom_part, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof TopViewHolder) {
            // 热门搜索部分
            ((TopViewHolder) viewHolder).flexBox.removeAllViews();
            // Example: three hot searches inflate three keyword views at child indices 0, 1 and 2.
            for (int i = 0; i < hotSearches.size(); i++) {
                HotSearch hotSearch = hotSearches.get(i);
                // Each keyword view is inflated straight into the flexbox, emptied first, so
                // getChildAt(i) is the view just inflated.
                LayoutInflater.from(activity).inflate(R.layout.layout_search_keyword, ((TopViewHolder) viewHolder).flexBox, true);
                // The keyword layout's root must be a TextView for this cast.
                TextView button = (TextView)((TopViewHolder) viewHolder).flexBox.getChildAt(i);
                button.setText(hotSearch.getTitle());
                button.setOnClickListener(view -> onHotSearchClick(hotSearch, view));
            }
        } else if (viewHolder instanceof FooterViewHolder) {
            // 搜索历史部分
            ((FooterViewHolder) viewHolder).recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // Stored in the field so later history changes notify the adapter that is on screen.
            historyAdapter = new HistoryAdapter();
            ((FooterViewHolder) viewHolder).recyclerView.setAdapter(historyAdapter);
            ((FooterViewHolder) viewHolder).clearAllView.setOnClickListener(view -> onClearAllClick(position, view));
        }
    }

    private void onHotSearchClick(HotSearch hotSearch, View view) {
        // A click before a listener is set is ignored.
        if (listener != null) {
            listener.onItemClick(hotSearch, -1, view);
        }
    }

    private void onClearAllClick(int position, View view) {
        if (listener != null) {
            // Clear-all sends a null item and the footer's position: 0 without hot searches, 1
            // with them.
            listener.onItemClick(null, position, view);
        }
    }

    @Override
    public int getItemCount() {
        // Example: hot searches present gives 2 rows (top and footer), none gives 1 (footer only).
        return hasData ? 2 : 1;
    }

    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new HistoryViewHolder(activity.getLayoutInflater().inflate(R.layout.item_history, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder viewHolder, int position) {
            // The text and both click positions are fixed at bind time from the shared
            // historyKeywords list.
            viewHolder.keywordView.setText(historyKeywords.get(position));
            viewHolder.itemView.setOnClickListener(view -> onKeywordClick(position, view));
            viewHolder.clearIcon.setOnClickListener(view -> onClearClick(position, view));
        }

        private void onKeywordClick(int position, View view) {
            // A row tap and a clear-icon tap send the same keyword and position; only the clicked
            // view differs.
            listener.onItemClick(historyKeywords.get(position), position, view);
        }

        private void onClearClick(int position, View view) {
            listener.onItemClick(historyKeywords.get(position), position, view);
        }

        @Override
        public int getItemCount() {
            // Sized from the shared list, so it changes with setHistory and removeHistory.
            return historyKeywords.size();
        }

        public class HistoryViewHolder extends RecyclerView.ViewHolder {
            ImageView clearIcon;
            TextView keywordView;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                clearIcon = itemView.findViewById(R.id.iv_clear);
                keywordView = itemView.findViewById(R.id.tv_name);
            }
        }
    }

    private class TopViewHolder extends RecyclerView.ViewHolder {
        FlexboxLayout flexBox;

        public TopViewHolder(View itemView) {
            super(itemView);
            flexBox = itemView.findViewById(R.id.flexBoxLayout);

        }


    }
}
