/*
 * Paging operations and state that a list presenter offers to the list screens; PagedListPresenter
 * implements them.
 */
package com.quaranix.valvivel.base.list;

import java.util.List;

public interface PagingContract<T> {

    void setLoadCallback(LoadCallback loadCallback);


    boolean isLoading();

    void loadFirstPage();

    void loadMore();

    void refresh();

    boolean canLoadMore();

    List<T> getItems();

}
