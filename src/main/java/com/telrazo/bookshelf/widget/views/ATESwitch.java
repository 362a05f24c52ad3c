/*
 * Adds no behaviour to SwitchCompat; both constructors pass straight to it.
 */
package com.telrazo.bookshelf.widget.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The switch of the reader settings panels.
 */
public class ATESwitch extends SwitchCompat {

    public ATESwitch(Context context) {
        super(context);
    }

    /**
     * Used when a layout inflates the switch.
     */
    public ATESwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
