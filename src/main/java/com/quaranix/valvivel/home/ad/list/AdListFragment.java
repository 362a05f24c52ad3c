/*
 * Lists the ads of one category and opens the detail screen when an ad is tapped. newInstance
 * stores the category id in the fragment arguments, and createPresenter reads it back to build an
 * AdListPresenter. The adapter shows the presenter's items with one AdItemHolder per row. Loading
 * of further pages is turned off, and rows are spaced with a 16dp gap.
 */
package com.quaranix.valvivel.home.ad.list;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.contract.ListContract.ListPresenter;
import com.quaranix.valvivel.contract.ListContract.ListView;
import com.quaranix.valvivel.base.list.BaseListFragment;
import com.quaranix.valvivel.base.list.RecyclerListView;
import com.quaranix.valvivel.data.bean.ad.AdSimpleItem;
import com.quaranix.valvivel.home.ad.detail.XAdDetailActivity;
import com.quaranix.valvivel.utils.ImageUtils;
import com.quaranix.valvivel.utils.ResourceUtils;

import java.util.List;

public class AdListFragment extends BaseListFragment implements ListView, RecyclerListView {

    public static AdListFragment newInstance(long categoryId) {
        Bundle args = new Bundle();
        // The framework keeps arguments when it recreates the fragment, so the id survives where a
        // constructor field would not.
        args.putLong("categoryId", categoryId);
        AdListFragment fragment = new AdListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // Turns off requests for further pages, so the list shows only what the first load
        // returns.
        return false;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void setupList() {
        super.setupList();
        // Same spacing as the detail list: 16dp above every row and 16dp below the last one only.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                outRect.top = ResourceUtils.dpToPx(getContext(), 16.0F);
                if (parent.getAdapter() != null
                        && itemPosition == parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = outRect.top;
                }
            }
        });
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // Built once and kept in adapter; later calls return the same instance.
        if (adapter == null) {
            adapter = new RecyclerView.Adapter() {
                // The list reference is taken once, when the adapter is made, so changes reach the
                // adapter only if they are made to this same list object, not to a replacement.
                private final List items = ((ListPresenter) (AdListFragment.this.presenter)).getItems();

                public AdListFragment.AdItemHolder createHolder(ViewGroup viewGrou, int viewType) {
                    LayoutInflater.from(getContext()).inflate(R.layout.item_ad, viewGrou, false);
                    return new AdListFragment.AdItemHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_ad, viewGrou, false), getContext());
                }

                public void bindHolder(AdListFragment.AdItemHolder adHolder, int position) {
                    // The item at position is cast to AdSimpleItem, which the presenter's list is
                    // typed to hold.
                    adHolder.bind((AdSimpleItem) items.get(position), position);
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return createHolder(parent, viewType);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    bindHolder((AdItemHolder) holder, position);
                }

                @Override
                public int getItemCount() {
                    return items.size();
                }
            };
        }
        return adapter;
    }

    protected ListPresenter createPresenter() {
        long categoryId = 0L;
        // Without arguments, as when the fragment is made by the plain constructor instead of
        // newInstance, the id stays 0.
        if (getArguments() != null) {
            categoryId = getArguments().getLong("categoryId");
        }
        ListPresenter presenter = new AdListPresenter(categoryId);
        return presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ad_list;
    }


    /**
     * Row holder for one ad; it looks its views up by id once at creation, so bind only sets data.
     */
    public class AdItemHolder extends RecyclerView.ViewHolder {
        final Context context;
        TextView memoView;
        TextView titleView;
        ImageView coverView;

        public AdItemHolder(View view, Context context) {
            super(view);
            this.memoView = (TextView) view.findViewById(R.id.tv_ad_momo);
            this.titleView = (TextView) view.findViewById(R.id.tv_ad_title);
            this.coverView = (ImageView) view.findViewById(R.id.iv_cover);
            this.context = context;
        }

        public void bind(final AdSimpleItem item, int position) {
            memoView.setText(item.getMemo());
            titleView.setText(item.getTitle());
            ImageUtils.loadImage(coverView, item.getCover());
            // The listener captures this binding's item, so a recycled row opens the ad it
            // currently shows.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the whole item to the detail screen, which reads its title, cover,
                    // category and id from it.
                    XAdDetailActivity.start(context, item);
                }
            });

        }
    }
}
