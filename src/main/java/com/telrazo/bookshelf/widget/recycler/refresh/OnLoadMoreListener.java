package com.telrazo.bookshelf.widget.recycler.refresh;

/**
 * Told by a {@link RefreshRecyclerView} when its list wants its next page.
 */
public interface OnLoadMoreListener {

    /**
     * The end of the list came into view.
     */
    void startLoadMore();

    /**
     * The failed load-more row was tapped.
     */
    void loadMoreErrorTryAgain();
}
