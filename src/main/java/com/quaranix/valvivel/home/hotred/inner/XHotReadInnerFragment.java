/*
 * Shows one book type's hot-read list in a six-span grid, with a horizontal row of kind filters
 * above it. newInstance stores the type in the arguments, and newPresenter reads it back to build
 * a HotReadPresenter. The first load runs from both setUserVisibleHint and loadData. It starts
 * only while the list is empty and no kind has been picked. Clicking a kind updates the selection
 * marks and calls setKindFilter. The presenter's LoadCallback switches the adapter's footer
 * between loading, error, end and idle.
 */
package com.quaranix.valvivel.home.hotred.inner;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.bean.TwoDataBean;
import com.telrazo.bookshelf.utils.ReadIntentUtils;
import com.telrazo.bookshelf.widget.recycler.decoration.SpaceItemDecoration;
import com.quaranix.valvivel.contract.HotReadContract;
import com.quaranix.valvivel.base.PresenterLifecycle;
import com.quaranix.valvivel.base.list.BaseListFragment;
import com.quaranix.valvivel.base.list.LoadCallback;
import com.quaranix.valvivel.data.bean.RecommendKindBean;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.home.recommend.adapter.LoadMoreAdapter;
import com.quaranix.valvivel.home.recommend.adapter.RecommendAdapter;
import com.quaranix.valvivel.home.recommend.adapter.RecommendKindAdapter;
import com.quaranix.valvivel.utils.ResourceUtils;

import java.util.List;

public class XHotReadInnerFragment extends BaseListFragment implements HotReadContract.View {
    /**
     * Assigned by the generated binding when ButterKnife.bind runs in initView.
     */
    @BindView(R.id.rv_kind_list)
    public  RecyclerView mKindRecyclerView;
    private RecommendKindAdapter kindAdapter;
    /**
     * Stays null until a kind is first clicked; once set, loadDataIfNeeded no longer triggers a
     * first load.
     */
    private RecommendKindBean selectedKind;


    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    public static XHotReadInnerFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        XHotReadInnerFragment fragment = new XHotReadInnerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before the presenter exists, so the check inside
        // loadDataIfNeeded guards against a null presenter.
        loadDataIfNeeded();
    }

    private void loadDataIfNeeded() {
        // All four conditions must hold: visible, presenter created, no items yet, and no kind
        // chosen.
        if (getUserVisibleHint() && presenter != null && ((HotReadContract.Presenter) presenter).getItems().size() == 0 && selectedKind == null) {
            ((HotReadContract.Presenter) presenter).loadFirstPage();
        }
    }

    @Override
    protected void loadData() {
        loadDataIfNeeded();
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        RecommendAdapter adapter = new RecommendAdapter(getActivity(), ((HotReadContract.Presenter) presenter).getBookType());
        // The adapter is given the presenter's item list, so the presenter's loads feed the grid.
        adapter.setItems(((HotReadContract.Presenter) presenter).getItems());
        adapter.setItemClickListener(this::onItemClick);
        adapter.setListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onRetry() {
                ((HotReadContract.Presenter) presenter).loadMore();
            }

            @Override
            public void onBottomClick() {
                // The bottom click switches the home activity to tab index 1 for this type, but
                // only when hosted by XHomeActivity and the type is known.
                if (getActivity() instanceof XHomeActivity && ((HotReadContract.Presenter) presenter).getBookType() != null) {
                    ((XHomeActivity) getActivity()).selectTab(1, ((HotReadContract.Presenter) presenter).getBookType());
                }
            }
        });
        return adapter;
    }

    private void onItemClick(Object item, long id, View view) {
        // Items that are not search books, such as TwoDataBean headers, and books without a source
        // id are ignored.
        if (!(item instanceof SearchBookBean)) return;
        SearchBookBean sBook = (SearchBookBean) item;
        if (sBook.getBookSourceId() == null) return;
        ReadIntentUtils.openSearchBook(this, (PresenterLifecycle)presenter, sBook,
                this::openBook);
    }

    private void openBook(SearchBookBean sBook) {
        ReadIntentUtils.openBookAt(getContext(), 2, sBook);
    }

    @Override
    protected void initView() {
        // Binding runs before super.initView, so mKindRecyclerView is set before the base setup
        // runs.
        ButterKnife.bind(this, rootView);
        super.initView();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Six spans allow rows of two items at span 3 or three items at span 2, as
        // KindSpanSizeLookup decides.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 6);
        manager.setSpanSizeLookup(new KindSpanSizeLookup((HotReadContract.Presenter) presenter));
        return manager;
    }

    @Override
    protected void setupList() {
        super.setupList();
        // Spacing between items is added for every type except "WEB".
        if (!"WEB".equals(((HotReadContract.Presenter) presenter).getBookType())) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(ResourceUtils.dpToPx(getContext(), 3.0F)));
        }
        ((HotReadContract.Presenter)presenter).setLoadCallback(new LoadCallback() {
            @Override
            public void onLoadMoreStart() {
                ((LoadMoreAdapter) adapter).setStateLoading();
            }

            @Override
            public void onLoadError(String message) {
                ((LoadMoreAdapter) adapter).setStateError();
            }

            @Override
            public void onLoadMoreEnd() {
                ((LoadMoreAdapter) adapter).setStateEnd();
            }

            @Override
            public void onLoadComplete() {
                ((LoadMoreAdapter) adapter).setStateIdle();
            }
        });
    }

    // Six-span grid: full width for headers and web items, halves for live/video, thirds otherwise
    static public class KindSpanSizeLookup extends GridLayoutManager.SpanSizeLookup{
        final public HotReadContract.Presenter presenter;

        KindSpanSizeLookup(HotReadContract.Presenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public int getSpanSize(int position) {
            List list = presenter.getItems();
            // Positions past the item list, such as the load-more footer, take the full row: with
            // 4 items, position 4 returns 6.
            if (position < list.size()) {
                if (list.get(position) instanceof TwoDataBean) return 6;
                String type = ((SearchBookBean) list.get(position)).getType();
                if (type.equals("LIVE") || type.equals("VIDEO")) {
                    return 3;
                } else if (type.equals("WEB")) {
                    return 6;
                } else {
                    return 2;
                }
            } else {
                return 6;
            }
        }
    }

    protected HotReadContract.Presenter<Object> newPresenter() {
        if (getArguments() != null) {
            return new HotReadPresenter(getArguments().getString("type"));
        } else {
            return null;
        }
    }

    @Override
    public void showKinds(List<RecommendKindBean> kinds) {
        // Tags can arrive after the fragment is detached; without a context no adapter is built.
        if (getContext() == null) return;
        mKindRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // A new adapter is made on each call, and the click lambda captures this kinds list, so
        // selectKind works on the list being shown.
        kindAdapter = new RecommendKindAdapter(getContext(), kinds, (kind, id, view) -> onKindClick(kinds, kind, id, view));
        mKindRecyclerView.setAdapter(kindAdapter);
    }

    private void onKindClick(List kinds, RecommendKindBean item, long id, View view) {
        selectKind(item, id, kinds);
    }

    private void selectKind(RecommendKindBean item, long id, List<RecommendKindBean> kinds) {
        // Switching kinds is blocked during a load, and a toast asks the user to wait.
        if (((HotReadContract.Presenter) presenter).isLoading()) {
            showToast("正在加载中，请稍候");
            return;
        }
        // On the first click the selection starts from the first entry, the "全部" item the
        // presenter created as selected.
        if (selectedKind == null) selectedKind = kinds.get(0);
        if (item.equals(selectedKind)) return;

        selectedKind.setSelect(false);
        // The old selection is redrawn at its index and the new one at id, which the adapter
        // passes as the clicked position.
        kindAdapter.notifyItemChanged(kinds.indexOf(selectedKind));
        item.setSelect(true);
        kindAdapter.notifyItemChanged((int) id);
        selectedKind = item;

        ((HotReadContract.Presenter) presenter).setKindFilter(item.getName());
    }

    public void refresh() {
        ((HotReadContract.Presenter) presenter).refresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hot_recommend_innter;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }
}
