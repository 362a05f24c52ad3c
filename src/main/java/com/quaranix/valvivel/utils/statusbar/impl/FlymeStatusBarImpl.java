/*
 * Switches the status bar through Meizu's window flag, read and written by reflection, and then
 * through the platform flag. A change counts as done if either path worked.
 */
package com.quaranix.valvivel.utils.statusbar.impl;

import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * Flyme: the bit MEIZU_FLAG_DARK_STATUS_BAR_ICON in the window attributes' meizuFlags, set by
 * reflection, together with the platform flag.
 */
public class FlymeStatusBarImpl extends NativeStatusBarImpl {

    @Override
    protected boolean setLightFlag(Window window, boolean light) {
        // Both paths always run. If the reflection fails, for example because the fields are
        // absent, the platform call still happens.
        boolean flymeDone = setFlymeFlag(window, light);
        boolean nativeDone = super.setLightFlag(window, light);
        return flymeDone || nativeDone;
    }

    private static boolean setFlymeFlag(Window window, boolean light) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkIcon = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkIcon.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The constant is a static field, so the instance argument is null.
            int bit = darkIcon.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Only the one bit is ORed in or masked out, so other meizuFlags bits stay.
            // setAttributes then applies the changed params to the window.
            meizuFlags.setInt(lp, light ? value | bit : value & ~bit);
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
