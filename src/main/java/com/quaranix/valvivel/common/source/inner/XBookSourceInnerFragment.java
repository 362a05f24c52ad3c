/*
 * Shows one category of a book source as a six-column paged grid, with load-more footer states and
 * a scroll-to-top button. The kind travels in the fragment arguments from newInstance and is read
 * back when the presenter is built. The book source comes from the host activity in onAttach. The
 * first page loads only when the fragment is visible and its list is empty, whether that is
 * noticed in setUserVisibleHint or in loadData. Tapping a book opens it and passes along the
 * kind's index within the source.
 */
package com.quaranix.valvivel.common.source.inner;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.help.AppContext;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.FindKindBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.bean.TwoDataBean;
import com.telrazo.bookshelf.utils.ReadIntentUtils;
import com.telrazo.bookshelf.widget.recycler.decoration.SpaceItemDecoration;
import com.telrazo.mvp.base.IPresenter;
import com.quaranix.valvivel.contract.BookListContract;
import com.quaranix.valvivel.base.list.BaseListFragment;
import com.quaranix.valvivel.base.list.LoadCallback;
import com.quaranix.valvivel.common.source.XBookSourceActivity;
import com.quaranix.valvivel.data.find.FindKindCache;
import com.quaranix.valvivel.home.recommend.adapter.LoadMoreAdapter;
import com.quaranix.valvivel.home.recommend.adapter.RecommendAdapter;
import com.quaranix.valvivel.listener.ItemClickListener;
import com.quaranix.valvivel.utils.ResourceUtils;

import java.util.List;

import timber.log.Timber;

public class XBookSourceInnerFragment extends BaseListFragment implements BookListContract.View {
    @BindView(R.id.iv_to_top)
    ImageView ivToTop;
    private FindKindBean kind;
    /**
     * Stays null unless the host is an XBookSourceActivity; a null source skips the spacing
     * decoration and makes kindIndex -1.
     */
    private BookSourceBean bookSource;

    @Override
    protected IPresenter createPresenter() {
        return createSourcePresenter();
    }

    public static XBookSourceInnerFragment newInstance(FindKindBean kind) {
        XBookSourceInnerFragment fragment = new XBookSourceInnerFragment();
        Bundle bundle = new Bundle();
        // The key "kind" must match the one read in createSourcePresenter.
        bundle.putParcelable("kind",kind);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        // Views must be bound here, before initListeners touches ivToTop.
        ButterKnife.bind(this, rootView);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ivToTop.setOnClickListener(v -> {
            scrollToTop(v);
        });

        // Spacing is added only when the source is known and its type is not "WEB".
        if(bookSource != null && !"WEB".equals(bookSource.getBookSourceType())){
            recyclerView.addItemDecoration(new SpaceItemDecoration(ResourceUtils.dpToPx(AppContext.context, 3.0F)));
        }
    }

    private void scrollToTop(View v) {
        // The cast holds for this fragment's own layout manager because GridLayoutManager extends
        // LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Six columns let spans of 6, 3 and 2 give one, two or three items per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 6);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                List items = ((BookListContract.Presenter) presenter).getItems();
                if(position < items.size()){
                    // A TwoDataBean always takes the full row, before the type check below.
                    if(items.get(position) instanceof TwoDataBean){
                        return 6;
                    }
                    // LIVE and VIDEO items sit two to a row, WEB items take a full row, and any
                    // other type sits three to a row.
                    String type = ((SearchBookBean) items.get(position)).getType();
                    if(type.equals("LIVE") || type.equals("VIDEO")){
                        return 3;
                    }
                    if(type.equals("WEB")){
                        return 6;
                    }
                    return 2;
                }
                // Positions past the items, such as the load-more footer, take the full row.
                return 6;
            }
        });

        return gridLayoutManager;
    } 

    @Override
    protected void setupList() {
        super.setupList();

        ((BookListContract.Presenter) presenter).setLoadCallback(new LoadCallback() {
            @Override
            public void onLoadMoreStart() {
                ((LoadMoreAdapter)adapter).setStateLoading();
            }

            @Override
            public void onLoadError(String error) {
                ((LoadMoreAdapter)adapter).setStateError();
            }

            @Override
            public void onLoadMoreEnd() {
                ((LoadMoreAdapter)adapter).setStateEnd();
            }

            @Override
            public void onLoadComplete() {
                ((LoadMoreAdapter)adapter).setStateIdle();
            }
        });
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        RecommendAdapter adapter = new RecommendAdapter(getActivity());
        // The adapter is given the presenter's item list.
        adapter.setItems(((BookListContract.Presenter) presenter).getItems());
        // The index is worked out once, when the adapter is built, and is reused for every click.
        int kindIndex = bookSource == null ? -1 
                : FindKindCache.KindNameParser.getInstance().indexOfKindUrl(bookSource, kind.getKindUrl());
        adapter.setItemClickListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(Object o, long id, View view) {
                // Clicks on anything other than a SearchBookBean are ignored.
                if(o instanceof SearchBookBean){
                    ReadIntentUtils.openBook(getActivity(), 2,o, kindIndex);
                }
            }
        });
        return adapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_x_book_source_innerv2;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves bookSource null.
        if(context instanceof XBookSourceActivity){
            bookSource = ((XBookSourceActivity)context).getBookSource();
        }
    }

    protected BookListContract.Presenter<SearchBookBean> createSourcePresenter() {
        if(getArguments() != null){
            // Without arguments, kind stays as it was before the presenter is built.
            kind = getArguments().getParcelable("kind");
        }
        return new BookSourceInnerPresenter(kind);
    }

    @Override 
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // Loads only on becoming visible with an empty list, so coming back to a tab that
            // already has items does not reload it.
            if (presenter != null && ((BookListContract.Presenter) presenter).getItems().size() == 0) {
                ((BookListContract.Presenter) presenter).loadFirstPage();
            }
        }
    }

    private void loadIfEmpty() {
        // The visibility check stops loadData from loading a tab the user cannot see.
        if ( getUserVisibleHint() && presenter != null && ((BookListContract.Presenter) presenter).getItems().size() == 0) {
            ((BookListContract.Presenter) presenter).loadFirstPage();
        }
    }

    @Override
    protected void loadData() {
        // The log tag includes the kind's name, so kind must be set before loadData runs.
        Timber.tag("setUserVisibleHint" + kind.getKindName()).d("firstRequest");
        loadIfEmpty();
    }



    /**
     * newCount is the size of the page just loaded, not the total. For example, a page of 20 shows
     * the button while findLastVisibleItemPosition() is below 19.
     */
    @Override
    public void updateToTopButton(int newCount) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // The button stays as it is when there is no layout manager.
            ivToTop.setVisibility((layoutManager.findLastVisibleItemPosition() < newCount - 1) ? View.VISIBLE : View.GONE);
        }
    }
}
