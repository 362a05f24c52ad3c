/*
 * Shows one discovery list of recommended books for a single source type, with a horizontal strip
 * of kind chips above it. The presenter owns the item list, which mixes source header pairs (a
 * book source and a tab index) with book results. The adapter, the grid span lookup and the click
 * handler all read that same list. A check that repeats every two seconds waits for the shared
 * kind cache to load, then fills the presenter's kinds and shows the strip; after that, scrolling
 * hides or reveals the strip with slide animations. Choosing a kind passes its name to the
 * presenter, which picks its loading mode and reloads.
 */
package com.quaranix.valvivel.home.recommend.inner;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.bean.TwoDataBean;
import com.telrazo.bookshelf.utils.ReadIntentUtils;
import com.telrazo.bookshelf.utils.RxSchedulers;
import com.telrazo.bookshelf.utils.DisplayUtils;
import com.telrazo.bookshelf.widget.recycler.decoration.SpaceItemDecoration;
import com.quaranix.valvivel.contract.RecommendContract2;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.base.list.BaseListFragment;
import com.quaranix.valvivel.base.list.LoadCallback;
import com.quaranix.valvivel.common.source.XBookSourceActivity;
import com.quaranix.valvivel.data.bean.RecommendKindBean;
import com.quaranix.valvivel.data.find.FindKindCache;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.home.recommend.adapter.LoadMoreAdapter;
import com.quaranix.valvivel.home.recommend.adapter.RecommendAdapter;
import com.quaranix.valvivel.home.recommend.adapter.RecommendKindAdapter;
import com.quaranix.valvivel.listener.ItemClickListener;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.utils.ResourceUtils;
import com.quaranix.valvivel.widget.QMUILoadingView;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 发现子页面
 */
public class XRecommendInnerFragment extends BaseListFragment implements RecommendContract2.View2 {

    @BindView(R.id.tv_intro)
    TextView intro;
    @BindView(R.id.rv_kind_list)
    RecyclerView mKindRecycler;
    @BindView(R.id.kind_layout)
    FrameLayout mKindLayout;
    @BindView(R.id.kind_loading_view)
    QMUILoadingView mKindLoadingView;

    /**
     * Adapter for the horizontal kind strip, built on the presenter's kinds list, so every change
     * to that list is followed by a notify call on this adapter.
     */
    private RecommendKindAdapter kindAdapter;

    /**
     * Kind that is currently highlighted; it stays null until the first chip click, when
     * onKindSelected falls back to the first kind in the presenter's list.
     */
    private RecommendKindBean selectedKind;

    private Animation topInAnimation;
    private Animation topOutAnimation;
    /**
     * True while either strip animation runs, kept by the listeners in initAnimations; the scroll
     * listener ignores scrolls meanwhile, so a second animation never starts on top of a running
     * one.
     */
    private boolean animating = false;

    /**
     * Starts as "TEXT" and is replaced by the "source_type" argument in createPresenter; the
     * adapter, the decoration choice and the bottom-click tab switch all read it.
     */
    private String sourceType = "TEXT";

    /**
     * createPresenter also reads sourceType from the arguments, so that field only holds the
     * passed type once this has run.
     */
    protected BasePresenter newPresenter() {
        return createPresenter();
    }

    /**
     * The type travels in the arguments bundle under "source_type", the same key createPresenter
     * reads back.
     */
    public static XRecommendInnerFragment newInstance(String sourceType) {
        Bundle args = new Bundle();
        args.putString("source_type", sourceType);
        XRecommendInnerFragment fragment = new XRecommendInnerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_finder_vp_item;
    }

    /**
     * The adapter gets the presenter's own items list rather than a copy, so rows follow the
     * presenter's changes to it. Retry here calls loadMore; initListeners sets a second listener
     * on the same adapter whose retry reloads the first page.
     */
    @Override
    public RecyclerView.Adapter createAdapter() {
        RecommendAdapter adapter = new RecommendAdapter(getActivity(), sourceType);
        adapter.setItems(((RecommendContract2.Presenter)presenter).getItems());
        adapter.setItemClickListener((item, position, view) -> onBookItemClick(item,position,view));
        adapter.setListener(new LoadMoreAdapter.LoadMoreListener() {

            @Override
            public void onBottomClick() {
            }

            @Override
            public void onRetry() {
                ((RecommendContract2.Presenter)presenter).loadMore();
            }
        });
        return adapter;
    }

    /**
     * A click on a source header's name or "more" area carries a source and tab index pair and
     * opens that source's screen on that tab. Any other click is taken as a book, which opens for
     * reading with the tab index of the nearest header above it.
     */
    private void onBookItemClick(Object item, long position, View view) {
        int viewId = view.getId();
        if(viewId == R.id.fl_source_more || viewId == R.id.tv_source_name) {
            TwoDataBean sourceAndTabPair = (TwoDataBean) item;
            XBookSourceActivity.startWithTab(getActivity(),
                    (BookSourceBean)sourceAndTabPair.getData1(), (Integer)sourceAndTabPair.getData2());
            return;
        }
        List<Object> booksAndSource = ((RecommendContract2.Presenter)presenter).getItems();
        //向前查找书籍所属分组的Tab索引
        TwoDataBean tabIndexPair = null;
        // Walks back from the clicked row to the nearest source header, index 0 included. With no
        // header found, the tab index stays 0.
        for(long i=position; i >= 0; i--) {
            if(booksAndSource.get((int) i) instanceof TwoDataBean) {
                tabIndexPair = (TwoDataBean) booksAndSource.get((int) i);
                break;
            }
        }
        // Only book rows reach this cast, since header clicks returned above.
        SearchBookBean searchBookBean = (SearchBookBean) item;
        int tabIndex = 0;
        if(tabIndexPair != null) {
            tabIndex = ((Integer) tabIndexPair.getData2()).intValue();
        }
        ReadIntentUtils.openBook(getActivity(), 2, searchBookBean, tabIndex);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // A six-column grid lets a row hold three ordinary books (span 2 each), two live or video
        // items (span 3 each), or one header or web item across the full width (span 6).
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getContext(),6);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
            @Override
            public int getSpanSize(int position) {
                List<Object> booksAndSource = ((RecommendContract2.Presenter)presenter).getItems();
                // Positions past the presenter's list take the full row.
                if (position < booksAndSource.size()) {
                    if(booksAndSource.get(position) instanceof TwoDataBean) {
                        return 6;
                    }
                    SearchBookBean item = (SearchBookBean) booksAndSource.get(position);
                    String type = item.getType();
                    if (type.equals("LIVE") || type.equals("VIDEO")) {
                        return 3;
                    } else if(type.equals("WEB")) {
                        return 6;
                    }
                    return 2;
                }
                return 6;
            }
        });

        return mGridLayoutManager;
    }

    /**
     * Maps the presenter's load events onto the adapter's footer states; the casts hold only while
     * the adapter is a LoadMoreAdapter.
     */
    @Override
    protected void setupList() {
        super.setupList();
        ((RecommendContract2.Presenter)presenter).setLoadCallback(new LoadCallback() {

            @Override
            public void onLoadComplete() {
                ((LoadMoreAdapter) adapter).setStateIdle();
            }

            @Override
            public void onLoadMoreEnd() {
                ((LoadMoreAdapter) adapter).setStateEnd();
            }

            @Override
            public void onLoadError(String msg) {
                ((LoadMoreAdapter) adapter).setStateError();
            }

            @Override
            public void onLoadMoreStart() {
                ((LoadMoreAdapter) adapter).setStateLoading();
            }
        });
    }

    /**
     * In keyword mode the presenter reads this to find the keyword pairs for the chosen kind.
     */
    @Override
    public String getKindName() {
        return selectedKind.getName();
    }

    @Override
    protected void initView() {
        // Views are bound against rootView before the base setup runs and before intro,
        // mKindLayout and mKindRecycler are used below.
        ButterKnife.bind(this, rootView);

        super.initView();
        //WEB类型不添加分割线
        if(!"WEB".equals(sourceType)) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(ResourceUtils.dpToPx(getContext(), 3.0F)));
        }
        // The intro line is shown only when start info exists and holds a non-empty tip for this
        // source type; otherwise its layout visibility is left unchanged.
        if (AppPrefs.getStartInfo() != null && !TextUtils.isEmpty(AppPrefs.getStartInfo().getSourceTypeTips(((RecommendContract2.Presenter)presenter).getSourceType()))) {
            intro.setText(AppPrefs.getStartInfo().getSourceTypeTips(((RecommendContract2.Presenter)presenter).getSourceType()));
            intro.setVisibility(View.VISIBLE);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The strip is not toggled until kinds have been filled, nor while an animation
                // runs.
                if (animating || !kindsLoaded) {
                    return;
                }
                // Each scroll step needs more than 10 pixels. Scrolling down by 11 slides a
                // visible strip out, and it turns INVISIBLE when that animation ends. Scrolling up
                // by 11 makes an INVISIBLE strip visible again and slides it in.
                if (dy > 10 && mKindLayout.getVisibility() == View.VISIBLE) {
                    mKindLayout.startAnimation(topOutAnimation);
                } else if (dy < -10 && mKindLayout.getVisibility() == View.INVISIBLE) {
                    mKindLayout.setVisibility(View.VISIBLE);
                    mKindLayout.startAnimation(topInAnimation);
                }
            }
        });

        mKindRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // A delete click drops the kind from the presenter's list and animates its removal at the
        // clicked position. Any other click on a chip selects that kind.
        kindAdapter = new RecommendKindAdapter(getContext(), ((RecommendContract2.Presenter)presenter).getKinds(), new ItemClickListener() {
            @Override
            public void onItemClick(Object obj, long i, View view) {
                RecommendKindBean kindBean = (RecommendKindBean) obj;
                switch (view.getId()) {
                    case R.id.delete: {
                        ((RecommendContract2.Presenter)presenter).removeKind(kindBean);
                        kindAdapter.notifyItemRemoved((int) i);
                    }
                    break;
                    default: {
                        onKindSelected(kindBean, i);
                    }
                }
            }
        });
        mKindRecycler.setAdapter(kindAdapter);
        initAnimations();

        mKindLoadingView.setSize(DisplayUtils.dpToPx(14));

        startKindPolling();
    }

    /**
     * Ticks at once and then every two seconds until the kind-name cache reports loaded, then
     * clears disposables, which ends the ticking. Kinds are filled only when the presenter has
     * none yet and the cache holds at least one key for this source type; otherwise kindsLoaded
     * stays false and scrolling never toggles the strip.
     */
    private void startKindPolling() {
        Observable.interval(0, 2, TimeUnit.SECONDS)
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        checkKindsCache(aLong);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Keeping the subscription in disposables lets both checkKindsCache and
                        // onDestroy stop the ticking.
                        disposables.add(d);
                    }

                    private void checkKindsCache(Long aLong) {
                        if(FindKindCache.KindNameParser.getInstance().isLoaded()) {
                            // Clearing disposes every subscription held in disposables, not only
                            // this one.
                            disposables.clear();
                            //apply kind
                            if(((RecommendContract2.Presenter)presenter).getKinds().size() == 0) {
                                Set<String> kinds = FindKindCache.KindNameParser.getInstance().getKindKeys(((RecommendContract2.Presenter)presenter).getSourceType());
                                if(kinds != null && kinds.size() > 0) {
                                    kindsLoaded = true;
                                    mKindLayout.setVisibility(View.VISIBLE);
                                    ((RecommendContract2.Presenter)presenter).setKinds(kinds);
                                    kindAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Both listeners keep animating in step with the running animation. Only the out animation
     * changes visibility: it sets INVISIBLE at its end, which is the state the scroll listener
     * waits for before sliding the strip back in.
     */
    private void initAnimations() {

        topInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_readbook_top_in);
        topInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        topOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_readbook_top_out);
        topOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                mKindLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Moves the highlight from the current kind to the clicked one, then tells the presenter,
     * which switches mode and reloads. Before any selection the first kind in the list counts as
     * current, so clicking that kind first changes nothing.
     */
    private void onKindSelected(RecommendKindBean kind, long position) {
        if(selectedKind == null) {
            selectedKind = (RecommendKindBean) ((RecommendContract2.Presenter)presenter).getKinds().get(0);
        }
        if(kind.equals(selectedKind)) {
            return;
        }
        selectedKind.setSelect(false);
        // Only the clicked chip's position is passed in, so the old chip's position is found with
        // indexOf.
        kindAdapter.notifyItemChanged(((RecommendContract2.Presenter)presenter).getKinds().indexOf(selectedKind));

        kind.setSelect(true);
        kindAdapter.notifyItemChanged((int)position);

        selectedKind = kind;

        ((RecommendContract2.Presenter)presenter).selectKind(kind.getName());
    }

    /**
     * When the adapter is a RecommendAdapter, retry reloads from the first page, and a bottom
     * click switches the home activity to tab 1 for this source type if it hosts the fragment.
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        if(adapter instanceof RecommendAdapter) {
            ((RecommendAdapter) adapter).setListener(new LoadMoreAdapter.LoadMoreListener() {
                @Override
                public void onRetry() {
                    ((RecommendContract2.Presenter)presenter).loadFirstPage();
                }

                @Override
                public void onBottomClick() {
                    if(getActivity() instanceof XHomeActivity && sourceType != null) {
                        ((XHomeActivity) getActivity()).selectTab(1, sourceType);
                    }
                }
            });
        }
    }

    /**
     * The type is read before the presenter is built so both share it; with no arguments, the
     * "TEXT" default is kept.
     */
    protected RecommendContract2.Presenter createPresenter() {
        if (getArguments() != null) {
            sourceType = getArguments().getString("source_type");
        }
        return new XRecommendInnerPresenter(sourceType);
    }

    /**
     * Restarts the presenter's loading from its first source or keyword pair.
     */
    public void refresh() {
        ((RecommendContract2.Presenter)presenter).refresh();
    }

    /**
     * The animations are cancelled only if one is running, and the kind poll is stopped so it no
     * longer fires after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animating) {
            topInAnimation.cancel();
            topOutAnimation.cancel();
        }
        disposables.clear();
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    /**
     * Set once kinds have been filled into the strip; until then scrolling leaves the strip alone.
     */
    private boolean kindsLoaded = false;
    /**
     * Holds the kind poll's subscription; it is cleared when the cache loads and again in
     * onDestroy.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();
}
