package com.telrazo.bookshelf.help;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * The readers' settings, kept in the "CONFIG" preferences: screen direction and time-out, bar
 * hiding, the navigation bar colour, and the text page's size, spacing and margins.
 */
public class ReadBookControl {
    private static ReadBookControl instance;

    private final SharedPreferences preferences;

    private ReadBookControl() {
        preferences = AppContext.context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
    }

    public static synchronized ReadBookControl getInstance() {
        if (instance == null) {
            instance = new ReadBookControl();
        }
        return instance;
    }

    private int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Index into the screen_time_out arrays.
     */
    public int getScreenTimeOutIndex() {
        return getInt("screenTimeOut", 0);
    }

    public void setScreenTimeOutIndex(int index) {
        putInt("screenTimeOut", index);
    }

    /**
     * Index into screen_direction_list_title.
     */
    public int getScreenDirection() {
        return getInt("screenDirection", 0);
    }

    public void setScreenDirection(int direction) {
        putInt("screenDirection", direction);
    }

    public boolean isImmersionStatusBar() {
        return getBoolean("immersionStatusBar", false);
    }

    public void setImmersionStatusBar(boolean immersion) {
        putBoolean("immersionStatusBar", immersion);
    }

    public boolean isHideStatusBar() {
        return getBoolean("hide_status_bar", false);
    }

    public void setHideStatusBar(boolean hide) {
        putBoolean("hide_status_bar", hide);
    }

    /**
     * Dark status bar icons while the status bar is hidden ("to_lh").
     */
    public boolean isToLh() {
        return getBoolean("to_lh", false);
    }

    public void setToLh(boolean toLh) {
        putBoolean("to_lh", toLh);
    }

    public boolean isHideNavigationBar() {
        return getBoolean("hide_navigation_bar", false);
    }

    public void setHideNavigationBar(boolean hide) {
        putBoolean("hide_navigation_bar", hide);
    }

    /**
     * Index into NavBarColors: 0 default, 1 black, 2 white, 3 the page background.
     */
    public int getNavBarColorIndex() {
        return getInt("navBarColorIndex", 0);
    }

    public void setNavBarColorIndex(int index) {
        putInt("navBarColorIndex", index);
    }

    /**
     * The page background colour, which the navigation bar takes for index 3.
     */
    public int getNavBarColorInt() {
        return getBgColor();
    }

    /**
     * Dark bar icons suit a light page background.
     */
    public boolean isDarkFont() {
        int bg = getBgColor();
        double luminance = (0.299 * Color.red(bg) + 0.587 * Color.green(bg) + 0.114 * Color.blue(bg)) / 255;
        return luminance >= 0.5;
    }

    public int getBgColor() {
        return getInt("readBgColor", Color.parseColor("#F3F0E6"));
    }

    public int getTextColor() {
        return getInt("readTextColor", Color.parseColor("#333333"));
    }

    /**
     * Text size in sp.
     */
    public int getTextSize() {
        return getInt("textSize", 20);
    }

    public void setTextSize(int textSize) {
        putInt("textSize", textSize);
    }

    /**
     * Line spacing in tenths of the text size above the text size (0 to 30).
     */
    public int getLineMultiplier() {
        return getInt("lineMultiplier", 5);
    }

    public void setLineMultiplier(int value) {
        putInt("lineMultiplier", value);
    }

    /**
     * Extra space after a paragraph in tenths of a line (0 to 30).
     */
    public int getParagraphSize() {
        return getInt("paragraphSize", 5);
    }

    public void setParagraphSize(int value) {
        putInt("paragraphSize", value);
    }

    /**
     * Letter spacing in hundredths of an em (0 to 50).
     */
    public int getTextLetterSpacing() {
        return getInt("textLetterSpacing", 0);
    }

    public void setTextLetterSpacing(int value) {
        putInt("textLetterSpacing", value);
    }

    /**
     * Margin of the text (z) and of the header and footer tips (t), side 0 top, 1 left, 2 right,
     * 3 bottom, in dp.
     */
    public int getMargin(boolean tip, int side) {
        return getInt((tip ? "tipPadding" : "padding") + side, tip ? 6 : 16);
    }

    public void setMargin(boolean tip, int side, int value) {
        putInt((tip ? "tipPadding" : "padding") + side, value);
    }
}
