/*
 * What a paging presenter needs from a list screen's view.
 */
package com.quaranix.valvivel.base.list;

import androidx.recyclerview.widget.RecyclerView;

public interface RecyclerListView {
    RecyclerView.Adapter getAdapter();

    void stopRefreshing();
}
