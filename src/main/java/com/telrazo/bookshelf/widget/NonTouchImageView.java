/*
 * Subsampling image view whose onTouchEvent always returns false, so it never consumes touches and
 * the events go back to its parents.
 */
package com.telrazo.bookshelf.widget;

import android.content.Context;
import android.view.MotionEvent;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class NonTouchImageView extends SubsamplingScaleImageView {
    public NonTouchImageView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
