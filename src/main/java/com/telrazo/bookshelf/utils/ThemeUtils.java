package com.telrazo.bookshelf.utils;

import android.graphics.Color;

/**
 * Light or dark, by perceived brightness (ITU-R BT.601 weights). Alpha is ignored.
 */
public class ThemeUtils {

    /**
     * True when the colour is at least half dark, for example black, the default blue 0xFF1E88E5
     * or red; false for white or yellow.
     */
    public static boolean isColorDark(int color) {
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness < 0.5;
    }

    public static boolean isColorLight(int color) {
        return !isColorDark(color);
    }
}
