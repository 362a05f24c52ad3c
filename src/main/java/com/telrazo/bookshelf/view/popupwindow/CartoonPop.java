/*
 * Shows a comic's pages as one vertical, zoomable list and keeps it filled chapter by chapter
 * through a ReadContract presenter. Reaching either end of the list asks the presenter for the
 * adjacent chapter. The presenter answers through onChapterLoaded, which records the chapter in
 * chapterMap and then prepends, appends or replaces pages in the shared dataList, as
 * findInsertIndex decides. Taps near the top or bottom scroll by scrollStep, and taps in the
 * middle go to the presenter. A delayed handler refreshes the status text from the first visible
 * page. setPresenter must be called before any tap or load-more callback, since these use
 * presenter without a null check.
 */
package com.telrazo.bookshelf.view.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.presenter.contract.ReadContract;
import com.telrazo.bookshelf.utils.bar.ImmersionBar;
import com.telrazo.bookshelf.view.adapter.CartoonAdapter;
import com.telrazo.bookshelf.widget.ZoomRecyclerView;
import com.telrazo.bookshelf.widget.loadmore.LoadMoreHelper;
import com.telrazo.bookshelf.widget.loadmore.OnLoadMoreListener;
import com.telrazo.bookshelf.widget.page.PageItem;
import com.telrazo.bookshelf.widget.page.TxtChapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class CartoonPop extends FrameLayout implements ReadContract.ContractView, CartoonAdapter.AdapterCallback {
    private ZoomRecyclerView recyclerView;
    private CartoonAdapter adapter;
    private LoadMoreHelper loadMoreHelper;
    private TextView statusView;
    private ReadContract.ContractPresenter presenter;
    /**
     * Pages in display order, grouped by chapter with ascending chapter index; the adapter is
     * built on this same list, so every change here must be followed by a notify call.
     */
    private List<PageItem> dataList = new ArrayList<>();
    /**
     * Loaded chapters keyed by chapter index; updateStatus reads the page total from here, and
     * empty chapters are stored too.
     */
    private SparseArray<TxtChapter> chapterMap = new SparseArray<>();

    /* 滑动设置, 步长 */
    private int defaultScrollStep = 500;
    /**
     * Starts at 500 px and becomes a quarter of this view's height once checkVisibility finds the
     * view on screen.
     */
    private int scrollStep = defaultScrollStep;
    /**
     * True while a load-more request is pending; on a prepend it tells onChapterLoaded to keep the
     * scroll position instead of jumping.
     */
    private boolean loadingChapter = false;
    /**
     * Used both as the top padding of the list and as extra distance in scrollByChildHeight.
     */
    private int actionBarHeight;

    public CartoonPop(Context context) {
        this(context, null);
    }

    public CartoonPop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CartoonPop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setPresenter(ReadContract.ContractPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The adapter is built in the constructor, so after construction the path always reaches it.
     */
    public void setCacheFolderPath(String path) {
        if (adapter != null) {
            adapter.cacheFolderPath = path;
        }
    }

    private void initView() {
        /* cache view height */
        actionBarHeight = ImmersionBar.getActionBarHeight((Activity) getContext());

        final View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_cartoon, this, true);
        recyclerView = view.findViewById(R.id.recyclerCartoon);
        statusView = view.findViewById(R.id.tvStatus);

        /* 取消item变化动画 */
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.getItemAnimator().setChangeDuration(0L);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        /* init image scale feature */
        recyclerView.setEnableScale(true);

        recyclerView.setZoomRecyclerViewClickEvent(new ZoomRecyclerView.ZoomClickListener() {
            @Override
            public void onZoomClick(float item_y, float offset) {
                // The tap position is split into thirds of the list height, e.g. with height 1200,
                // below 400 scrolls back, above 800 scrolls forward, and anything between is a
                // content click.
                if (offset < recyclerView.getHeight() / 3F) {
                    scrollByOffset(-scrollStep);
                } else if (offset > recyclerView.getHeight() * 2F / 3F) {
                    scrollByOffset(scrollStep);
                } else {
                    presenter.onContentClick();
                }
            }
        });

        adapter = new CartoonAdapter(dataList, this);
        loadMoreHelper = LoadMoreHelper.attach(recyclerView).wrapAdapter(adapter);
        // Set listener
        loadMoreHelper.setLoadMoreListener(new OnLoadMoreListener() {
            // 加载下一话
            @Override
            public void onLoadNext() {
                // The next chapter follows the last loaded page, e.g. a last page in chapter 4
                // loads chapter 5 from page 0; otherwise the bottom end is marked with -403, the
                // code later cleared after an append.
                if (presenter.hasNextChapter() && dataList.size() > 0) {
                    int newChapterIndex = dataList.get(dataList.size() - 1).getChapterIndex() + 1;
                    Log.d("CartoonPop", "onLoadMore:" + newChapterIndex);
                    loadingChapter = true;
                    presenter.loadChapter(newChapterIndex, 0);
                } else {
                    loadMoreHelper.showNoMore(-403);
                }
            }

            // 加载上一话
            @Override
            public void onLoadPrevious() {
                // Mirrors onLoadNext at the top: the chapter before the first page is requested,
                // and -404 marks the top end, the code cleared after a prepend.
                if (presenter.hasPreviousChapter() && dataList.size() > 0) {
                    int newChapterIndex = dataList.get(0).getChapterIndex() - 1;
                    Log.d("CartoonPop", "onLoadPre:" + newChapterIndex);
                    loadingChapter = true;
                    presenter.loadChapter(newChapterIndex, 0);
                } else {
                    loadMoreHelper.showNoMore(-404);
                }
            }
        });

        /* 滚动事件 */
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll event queues another message, so the status refreshes about 300 ms
                // after each movement rather than on every pixel.
                handler.sendEmptyMessageDelayed(1, 300);
            }

            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                        Log.d("CartoonPop", "handleMessage: " + firstVisibleItemPosition);
                        // The position can be -1 when nothing is laid out, or stale after the list
                        // was replaced, so it is bounds-checked before use.
                        if (firstVisibleItemPosition < dataList.size() && firstVisibleItemPosition >= 0) {
                            updateStatus(dataList.get(firstVisibleItemPosition));
                        }
                    }
                }
            };
        });

        // 可见后设置滑动步长, 位于顶部时为状态栏留出padding
        postVisibilityCheck();
    }

    private void postVisibilityCheck() {
        post(this::checkVisibility);
    }

    /**
     * Reposts itself on each frame until the view has a visible area. Then, e.g., a height of 1600
     * gives a step of 400. If the view starts within 10 px of the screen top, the list is padded
     * once by the action bar height.
     */
    private void checkVisibility() {
        Rect rect = new Rect();
        if (this.getGlobalVisibleRect(rect)) {
            scrollStep = getHeight() / 4;
            if (rect.top < 10 && recyclerView.getPaddingTop() == 0) {
                Log.d("CartoonPop", "cartoon pop " + rect.top);
                recyclerView.setPadding(0, actionBarHeight, 0, 0);
            }
        } else {
            postVisibilityCheck();
        }
    }

    /**
     * Chapter and page are shown 1-based, e.g. chapter index 2, page index 4 in a 20-page chapter
     * gives " 3话   5/20 "; an unknown chapter shows a total of 0.
     */
    void updateStatus(PageItem item) {
        int currentChapterIndex = item.getChapterIndex();
        int pszNo = item.getPageIndex();

        TxtChapter chapter = chapterMap.get(currentChapterIndex);
        int maxPszNo = chapter != null ? chapter.getPageItems().size() : 0;

        String msg = String.format(Locale.getDefault(),
                " %s话   %d/%d ", item.getChapterIndex() + 1, pszNo + 1, maxPszNo);
        statusView.setText(msg);
    }

    @Override
    public void showMessage(String msg) {

    }

    /* 章节加载完成, 传入新章节 */
    public void onChapterLoaded(int newChapterIndex, TxtChapter newChapter) {
        // The chapter is recorded before the empty check, so an empty chapter still counts for the
        // status but adds no pages.
        chapterMap.put(newChapterIndex, newChapter);
        if (newChapter.getPageItems().size() == 0) {
            showMessage("该话暂无内容");
            return;
        }

        Log.d("CartoonPop", String.format("onChapterLoadSuccess: newChapterIndex|%d|size|%d|dataListSelfChapterIndex|%d|realtime|%d", newChapterIndex, newChapter.getPageItems().size(), newChapter.getPageItems().get(0).getChapterIndex(), presenter.getCurrentChapterIndex()));

        ArrayList<PageItem> dataList = newChapter.getPageItems();
        int oldSize = this.dataList.size();
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) return;

        // First load: the pages become the whole list, both ends are reset, and the view scrolls
        // once layout has run.
        if (oldSize == 0) {
            this.dataList.addAll(dataList);
            adapter.notifyDataSetChanged();
            loadMoreHelper.resetState(-404);
            loadMoreHelper.resetState(-403);
            postScrollAfterLoad();
        } else {
            // Returns 0 to prepend, the list size to append, -1 when the chapter is not adjacent
            // and -2 when it is already inside the loaded range; both negative cases rebuild the
            // list from this chapter alone.
            int insertToIndex = findInsertIndex(dataList.get(0).getChapterIndex());
            Timber.d(String.format("findInsertIndex: insertToIndex|%d|datasize|%d ", insertToIndex, oldSize));
            boolean reload = insertToIndex == -2;
            boolean failed = insertToIndex == -1;

            if (failed) {
                replaceData(dataList);
            } else if (reload) {
                replaceData(dataList);
            } else {
                this.dataList.addAll(insertToIndex, dataList);
                if (insertToIndex == 0) {
                    /* prepend */
                    adapter.notifyItemRangeInserted(0, dataList.size());
                    loadMoreHelper.resetState(-404);

                    // A prepend from load-more keeps the user's place; any other prepend scrolls
                    // to the second item and then past the first child.
                    if (loadingChapter) {
                        loadingChapter = false;
                    } else {
                        /* 非加载更多触发时滚动 */
                        postScrollToFirst();
                        postScrollAfterLoad();
                    }
                } else {
                    /* append */
                    adapter.notifyItemRangeInserted(insertToIndex, dataList.size());
                    loadMoreHelper.resetState(-403);

                    /* 设置自动的滚动 */
                    recyclerView.scrollToPosition(oldSize + 1);
                    if (loadingChapter) {
                        loadingChapter = false;
                    }
                }
            }
        }
        // The status shows the first page of the chapter just loaded, whichever branch ran.
        updateStatus(newChapter.getPageItems().get(0));
    }


    private void postScrollToFirst() {
        post(this::scrollToFirstItem);
    }

    private void scrollToFirstItem() {
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(1, 0);
    }

    private void postScrollAfterLoad() {
        post(this::scrollByChildHeight);
    }

    /**
     * Does nothing when no child is laid out yet, e.g. after clearData.
     */
    private void scrollByChildHeight() {
        if (recyclerView.getChildAt(0) != null)
            recyclerView.scrollBy(0, recyclerView.getChildAt(0).getHeight() + actionBarHeight);
    }

    /* 重新加载当前话 */
    public void reloadCurrentChapter() {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        if (layoutManager == null) return;

        int position = layoutManager.findFirstVisibleItemPosition();

        if (position < 0 || position >= dataList.size()) return;

        PageItem item = dataList.get(position);
        int start = position - item.getPageIndex();
        int end = start + 1;

        if (end < 0) return;
        while (end < dataList.size() && dataList.get(end).getChapterIndex() == item.getChapterIndex()) {
            end++;
        }

        ArrayList<PageItem> recreateList = new ArrayList<>();
        for (; start < end; ++start)
            recreateList.add(dataList.get(start));

        replaceData(recreateList);
    }

    /**
     * Goes through replaceData, so both ends are reset and the posted scrolls still run.
     */
    public void clearData() {
        ArrayList<PageItem> recreateList = new ArrayList<>();
        this.replaceData(recreateList);
    }

    /**
     * The scrolls are posted so they run after the adapter has laid out the new data.
     */
    private void replaceData(ArrayList<PageItem> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        adapter.notifyDataSetChanged();
        loadMoreHelper.resetState(-404);
        loadMoreHelper.resetState(-403);
        postScrollToFirst();
        postScrollAfterLoad();
    }

    /**
     * Needs a non-empty dataList; onChapterLoaded only calls it when the old size is above zero.
     * For loaded chapters 3 to 5: 2 gives 0, 6 gives the list size, 0 or 8 gives -1, and 3 to 5
     * give -2.
     */
    private int findInsertIndex(int newChapterIndex) {
        int start = dataList.get(0).getChapterIndex();
        int end = dataList.get(dataList.size() - 1).getChapterIndex();

        Log.d("CartoonPop", String.format("findInsertIndex: mDataList|start|%d|end|%d|newChapterIndex|%d", start, end, newChapterIndex));
        if (newChapterIndex < start) {
            int diff = Math.abs(newChapterIndex - start);
            if (diff == 1)
                return 0;
            else
                return -1;
        } else if (start == newChapterIndex) return -2;
        if (end < newChapterIndex) {
            int diff = Math.abs(newChapterIndex - end);
            if (diff == 1) return dataList.size();
            else return -1;
        } else return -2;
    }

    /**
     * Positive offsets scroll down the list and negative ones scroll up.
     */
    public void scrollByOffset(int offset) {
        recyclerView.scrollBy(0, offset);
    }

    @Override
    public void showError(int errorLevel) {

    }
}
