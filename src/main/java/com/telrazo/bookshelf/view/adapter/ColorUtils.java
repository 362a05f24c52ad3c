package com.telrazo.bookshelf.view.adapter;

import android.graphics.Color;

/**
 * Colour helpers for list rows.
 */
public class ColorUtils {

    /**
     * The colour with its alpha replaced by the given one (0 transparent to 255 opaque).
     */
    public static int withAlpha(int alpha, int color) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
