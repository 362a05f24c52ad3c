/*
 * Callback for a tap on a list item, with its data, id and view.
 */
package com.quaranix.valvivel.listener;

import android.view.View;

public interface ItemClickListener<T> {

    void onItemClick(T data, long itemId, View itemView);

}
