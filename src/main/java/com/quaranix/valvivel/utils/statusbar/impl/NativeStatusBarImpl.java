/*
 * Base strategy that the vendor classes extend. Both public setters pass the activity's window to
 * setLightFlag, which subclasses override to add vendor switches, and hand its boolean result to
 * the callback through notify. Reads look at the decor view's current system UI visibility.
 */
package com.quaranix.valvivel.utils.statusbar.impl;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.quaranix.valvivel.utils.statusbar.api.StatusBarCallback;
import com.quaranix.valvivel.utils.statusbar.api.StatusBarStrategy;

/**
 * The platform's own switch: View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR on the decor view (API 23+).
 */
public class NativeStatusBarImpl implements StatusBarStrategy {

    @Override
    public boolean isLightStatusBar(Window window) {
        // Only this one bit is tested; other flags don't affect the answer.
        return (getStatusBarFlags(window) & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    @Override
    public int getStatusBarFlags(Window window) {
        return window.getDecorView().getSystemUiVisibility();
    }

    @Override
    public void setLightStatusBarWithCallback(Activity activity, StatusBarCallback callback) {
        // The change is applied synchronously, so the callback runs before this method returns.
        notify(callback, setLightFlag(activity.getWindow(), true));
    }

    @Override
    public void setDarkStatusBarWithCallback(Activity activity, StatusBarCallback callback) {
        notify(callback, setLightFlag(activity.getWindow(), false));
    }

    /**
     * Sets or clears the platform flag, keeping every other flag. False below API 23, where the
     * flag does not exist.
     */
    protected boolean setLightFlag(Window window, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // The light flag is 0x2000. With light true, flags 0x400 become 0x2400; with light false,
        // 0x2400 goes back to 0x400.
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        return true;
    }

    /**
     * Null-safe, so callers may pass no callback.
     */
    protected static void notify(StatusBarCallback callback, boolean success) {
        if (callback != null) {
            callback.onResult(success);
        }
    }
}
