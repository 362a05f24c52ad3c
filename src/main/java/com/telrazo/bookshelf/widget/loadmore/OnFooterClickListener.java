/*
 * Receives retry taps from a failed top or bottom status row.
 */
package com.telrazo.bookshelf.widget.loadmore;

import android.view.View;

public interface OnFooterClickListener {
    void onPrevClick(View view);

    void onNextClick(View view);
}
