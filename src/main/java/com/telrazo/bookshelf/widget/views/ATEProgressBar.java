package com.telrazo.bookshelf.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The progress bar the layouts name; a plain ProgressBar that takes its colours from the theme.
 */
public class ATEProgressBar extends ProgressBar {

    public ATEProgressBar(Context context) {
        super(context);
    }

    public ATEProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ATEProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
