package com.quaranix.valvivel.utils.statusbar.api;

import android.app.Activity;
import android.view.Window;

/**
 * One way of switching the status bar between light (dark icons) and dark (light icons).
 */
public interface StatusBarStrategy {

    /**
     * True when the window currently asks for dark status bar icons.
     */
    boolean isLightStatusBar(Window window);

    /**
     * The system UI visibility flags the window's decor view carries now.
     */
    int getStatusBarFlags(Window window);

    /**
     * Asks for dark icons on a light status bar. The callback, if not null, gets the outcome.
     */
    void setLightStatusBarWithCallback(Activity activity, StatusBarCallback callback);

    /**
     * Asks for light icons on a dark status bar. The callback, if not null, gets the outcome.
     */
    void setDarkStatusBarWithCallback(Activity activity, StatusBarCallback callback);
}
