/*
 * Shows one tab of book search results and runs the search through a SearchPresenter2 built from
 * the fragment's arguments. A keyword comes either from the search_word argument when data loads
 * or from the activity calling search. Both paths store it and go through searchDelayed, which
 * after 300 ms resets paging, starts the refresh spinner and requests the first page. Later pages
 * come from the list's load-more callbacks. The presenter reports back through the
 * SearchViewContract methods, which merge books into the adapter and settle the refresh, load-more
 * and error states.
 */
package com.quaranix.valvivel.common.search;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.base.PresenterFragment;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.utils.ReadIntentUtils;
import com.telrazo.bookshelf.widget.dialog.LoadingDialog;
import com.telrazo.bookshelf.widget.recycler.refresh.OnLoadMoreListener;
import com.telrazo.bookshelf.widget.recycler.refresh.RefreshRecyclerView;
import com.quaranix.valvivel.contract.ResultContract;
import com.quaranix.valvivel.common.search.adapter.XSearchBookAdapter;

import java.util.List;

/**
 * 书籍搜索
 */

public class XSearchResultFragment extends PresenterFragment implements ResultContract.SearchViewContract {
    @BindView(R.id.rfRv_search_books)
    RefreshRecyclerView rfRvSearchBooks;
    @BindView(R.id.iv_to_top)
    ImageView ivToTop;

    private XSearchBookAdapter bookAdapter;
    private LinearLayoutManager layoutManager;
    private String keyword;
    private LoadingDialog loadingDialog;
    private View errorView;
    private final Handler searchHandler = new Handler();
    /**
     * A single Runnable instance, so removeCallbacks can find and cancel a pending load.
     */
    private final Runnable searchRunnable = () -> loadFirstPage();

    @Override
    protected ResultContract.SearchPresenterContract createPresenter() {
        // A non-empty source URL limits the presenter to that source. With no arguments at all,
        // the type falls back to TEXT.
        if (getArguments() != null) {
            String sourceTypes = getArguments().getString("source_type");
            String sourceUrl = getArguments().getString("source_url");
            if (!TextUtils.isEmpty(sourceUrl))
                return new SearchPresenter2(sourceTypes, sourceUrl);
            else
                return new SearchPresenter2(sourceTypes);
        } else
            return new SearchPresenter2("TEXT");
    }

    public static XSearchResultFragment newInstance(String sourceType, String searchWord, String sourceUrl) {
        XSearchResultFragment fragment = new XSearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("source_type", sourceType);
        bundle.putString("search_word", searchWord);
        bundle.putString("source_url", sourceUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        loadingDialog = LoadingDialog.create(getActivity());
        bookAdapter = new XSearchBookAdapter(getActivity());
        ButterKnife.bind(this, rootView);
        layoutManager = new LinearLayoutManager(getContext());
        rfRvSearchBooks.setAdapter(bookAdapter, layoutManager);
        // Kept in a field because both showError methods write the message into it before showing
        // it.
        errorView = LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_error, null);
        errorView.findViewById(R.id.tv_refresh_again).setOnClickListener(v -> onRetryClick(v));
        rfRvSearchBooks.setEmptyViews(LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_no_data, null), errorView);
        bookAdapter.setOnItemClickListener((book, id, view) -> onBookClick(book, id, view));
    }

    private void onRetryClick(View view) {
        searchDelayed();
    }

    private void onBookClick(SearchBookBean book, long id, View view) {
        ReadIntentUtils.openBookWithKeyword(getActivity(), 2, book, keyword);
    }

    @Override
    protected void loadData() {
        super.loadData();
        if (getArguments() != null) {
            String searchWord = getArguments().getString("search_word");
            if (!TextUtils.isEmpty(searchWord))
                search(searchWord);
        }
    }

    @Override
    protected void initListeners() {
        rfRvSearchBooks.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void startLoadMore() {
                ((ResultContract.SearchPresenterContract) mPresenter).toSearchBooks(null, false);
            }

            @Override
            public void loadMoreErrorTryAgain() {
                ((ResultContract.SearchPresenterContract) mPresenter).toSearchBooks(null, true);
            }
        });
        ivToTop.setOnClickListener(v -> onToTopClick(v));
    }

    private void onToTopClick(View view) {
        if (layoutManager != null)
            layoutManager.scrollToPositionWithOffset(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Nothing happens until a keyword is set. Each call replaces any pending first-page load with
     * one 300 ms later, and a retry goes through here too.
     */
    private void searchDelayed() {
        if (!TextUtils.isEmpty(keyword)) {
            searchHandler.removeCallbacks(searchRunnable);
            searchHandler.postDelayed(searchRunnable, 300);
        }
    }

    private void loadFirstPage() {
        ((ResultContract.SearchPresenterContract) mPresenter).initPage();
        rfRvSearchBooks.startRefresh();
        ((ResultContract.SearchPresenterContract) mPresenter).toSearchBooks(keyword, false);
    }

    @Override
    public void clearBooks() {
        bookAdapter.updateData(XSearchBookAdapter.DataAction.CLEAR, null);
    }

    @Override
    public void onRefreshResult(Boolean isAll) {
        rfRvSearchBooks.finishRefresh(isAll, true);
    }

    @Override
    public void onLoadMoreResult(Boolean isAll) {
        rfRvSearchBooks.finishLoadMore(isAll, true);
        // Load-more is switched back on after each page result.
        bookAdapter.setLoadMoreEnabled(true);
    }

    @Override
    public void showError(Throwable error) {
        // With no books listed, the full error view shows the message. With books already listed,
        // only the load-more footer shows an error, so the loaded results stay visible.
        if (bookAdapter.getDataItemCount() == 0) {
            ((TextView)errorView.findViewById(R.id.tv_error_msg)).setText(error.getMessage());
            rfRvSearchBooks.showError();
        } else
            rfRvSearchBooks.showLoadMoreError();
    }

    // The states of the list itself: its refresh spinner, no-data and error views.

    @Override
    public void showLoading() {
        rfRvSearchBooks.startRefresh();
    }

    @Override
    public void showContent() {
        // finishRefresh gets false here and true in showEmpty; onRefreshResult passes the
        // presenter's isAll through the same argument.
        rfRvSearchBooks.finishRefresh(false, true);
    }

    @Override
    public void showEmpty(String emptyText) {
        rfRvSearchBooks.finishRefresh(true, true);
    }

    @Override
    public void showError(String message) {
        ((TextView)errorView.findViewById(R.id.tv_error_msg)).setText(message);
        rfRvSearchBooks.showError();
    }

    @Override
    public void showBooks(List<SearchBookBean> books) {
        // The current keyword is passed to the adapter along with the books.
        bookAdapter.mergeData(books, keyword);
    }

    /**
     * Stops any running search before teardown. loadingDialog is created in initView, so this
     * assumes initView ran.
     */
    @Override
    public void onDestroy() {
        searchHandler.removeCallbacks(searchRunnable);
        ((ResultContract.SearchPresenterContract) mPresenter).stopSearch();
        loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public XSearchBookAdapter getAdapter() {
        return bookAdapter;
    }

    public void search(String keyword) {
        // The pending load reads this field when it runs, so if search is called again before the
        // delay ends, only the newest keyword is loaded.
        this.keyword = keyword;
        searchDelayed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_result;
    }
}
