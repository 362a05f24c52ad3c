package com.telrazo.bookshelf.view.adapter.base;

/**
 * A view holder that shows one item of the adapter's list.
 */
public interface BindableViewHolder<T> {

    void bind(T item, long position);
}
