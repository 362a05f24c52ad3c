/*
 * Callback for a long press on a list item, given data, id and view.
 */
package com.quaranix.valvivel.listener;

import android.view.View;

public interface ItemLongClickListener<T> {

    void onLongClick(T data, long itemId, View itemView);

}
