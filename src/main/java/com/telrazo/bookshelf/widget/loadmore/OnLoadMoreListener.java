/*
 * Receives requests to load the next or previous part of the list.
 */
package com.telrazo.bookshelf.widget.loadmore;

public  interface OnLoadMoreListener {
    void onLoadNext();

    void onLoadPrevious();
}
