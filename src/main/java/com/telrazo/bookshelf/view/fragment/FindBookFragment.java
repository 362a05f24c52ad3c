/*
 * Builds a grid of one book type's sources, each followed by its find kinds, and opens the source
 * screen when a row is tapped. refresh runs loadItems through an Rx chain, and showItems replaces
 * the shared items list and notifies the adapter. The span lookup, the adapter and openKind all
 * read that same list by position. Loading is tied to the view's lifetime: onDestroyView cancels
 * the pending load and nulls the views, and after that refresh and showItems do nothing.
 */
package com.telrazo.bookshelf.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.common.source.XBookSourceActivity;
import com.quaranix.valvivel.data.find.FindKindCache;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.FindKindBean;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.utils.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * One page of the Find tab: the sources of one book type, each with its find kinds. A kind opens
 * the source screen on that kind's tab; a source name opens it on its first tab. The kinds are
 * read from the sources' find rules off the main thread.
 */
public class FindBookFragment extends Fragment {
    /**
     * Source rows take all three columns and kind rows take one each, so a source's kinds wrap in
     * rows of three under its name; a source with four kinds gets its name row, then a row of
     * three kinds and a row of one.
     */
    private static final int SPAN_COUNT = 3;
    private static final int TYPE_SOURCE = 1;
    private static final int TYPE_KIND = 2;

    private String bookType;
    /**
     * Rows in display order: a BookSourceBean, then its FindKindBeans. Only showItems changes this
     * list, and the span lookup, the adapter and openKind read it.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Holds the running load, so a new refresh or the view's teardown can cancel it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;

    public static FindBookFragment newInstance(String bookType) {
        FindBookFragment fragment = new FindBookFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so the type comes back when the system recreates the fragment.
        args.putString("book_type", bookType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bookType = getArguments().getString("book_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_book, container, false);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.rv_find_list);
        emptyView = view.findViewById(R.id.tv_empty);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return items.get(position) instanceof BookSourceBean ? SPAN_COUNT : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new FindAdapter());
        refreshLayout.setOnRefreshListener(this::refresh);
        // The first load starts here, after the view fields are assigned, so refresh's null check
        // passes.
        refresh();
        return view;
    }

    /**
     * Reads the sources of this page's type and their kinds again.
     */
    public void refresh() {
        // recyclerView is null before onCreateView and after onDestroyView, when there is no view
        // to show a result in.
        if (recyclerView == null) {
            return;
        }
        // Clearing disposes the previous load, so an older, slower result cannot overwrite a newer
        // one.
        disposables.clear();
        refreshLayout.setRefreshing(true);
        disposables.add(Observable.fromCallable(this::loadItems)
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(this::showItems, e -> showItems(new ArrayList<>())));
    }

    private List<Object> loadItems() {
        List<BookSourceBean> sources = "VIP".equals(bookType)
                ? BookSourceManager.getBookSources(true)
                : BookSourceManager.getBookSourcesByType(bookType);
        List<Object> rows = new ArrayList<>();
        for (BookSourceBean source : sources) {
            List<FindKindBean> kinds = FindKindCache.KindNameParser.getInstance().parseKinds(source, false);
            // A source with no kinds gets no row at all, so every source row is followed by at
            // least one kind row, and openKind relies on that.
            if (kinds == null || kinds.isEmpty()) {
                continue;
            }
            rows.add(source);
            rows.addAll(kinds);
        }
        return rows;
    }

    private void showItems(List<Object> rows) {
        if (recyclerView == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        items.clear();
        items.addAll(rows);
        recyclerView.getAdapter().notifyDataSetChanged();
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The source a kind row belongs to (the nearest source row above it) and the kind's index
     * among that source's kinds.
     */
    private void openKind(int position) {
        int sourcePosition = position;
        // Walks up to the nearest source row, which always exists because loadItems puts each
        // source before its kinds. With rows [S0, K0, K1, S1, K2], position 4 stops at 3 and opens
        // S1 on tab 4 - 3 - 1 = 0, and position 2 opens S0 on tab 1.
        while (!(items.get(sourcePosition) instanceof BookSourceBean)) {
            sourcePosition--;
        }
        XBookSourceActivity.startWithTab(this, (BookSourceBean) items.get(sourcePosition), position - sourcePosition - 1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the pending load so showItems is not reached for a destroyed view; the nulled
        // fields below also make later refresh calls return early.
        disposables.clear();
        recyclerView = null;
        refreshLayout = null;
        emptyView = null;
    }

    private class FindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return items.get(position) instanceof BookSourceBean ? TYPE_SOURCE : TYPE_KIND;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = viewType == TYPE_SOURCE ? R.layout.item_find_source : R.layout.item_find_kind;
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; rows are
            // filled by id lookups in onBindViewHolder.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object item = items.get(position);
            if (item instanceof BookSourceBean) {
                BookSourceBean source = (BookSourceBean) item;
                ((TextView) holder.itemView.findViewById(R.id.tv_source_name)).setText(source.getBookSourceName());
                holder.itemView.setOnClickListener(v -> XBookSourceActivity.startWithTab(FindBookFragment.this, source, 0));
            } else {
                FindKindBean kind = (FindKindBean) item;
                ((TextView) holder.itemView.findViewById(R.id.tv_kind_name))
                        .setText(FindKindCache.KindNameParser.getFirstKindName(kind.getKindName()));
                // The position is read when the row is tapped rather than when it is bound, so it
                // stays correct after rows shift.
                holder.itemView.setOnClickListener(v -> openKind(holder.getAdapterPosition()));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
