package com.quaranix.valvivel.utils.statusbar.impl;

import android.view.Window;

import java.lang.reflect.Method;

/**
 * MIUI: its window extra flag EXTRA_FLAG_STATUS_BAR_DARK_MODE (older MIUI reads only this), set
 * by reflection, together with the platform flag (MIUI 9 and later read that one).
 */
public class MiuiStatusBarImpl extends NativeStatusBarImpl {

    @Override
    protected boolean setLightFlag(Window window, boolean light) {
        boolean miuiDone = setMiuiFlag(window, light);
        boolean nativeDone = super.setLightFlag(window, light);
        return miuiDone || nativeDone;
    }

    private static boolean setMiuiFlag(Window window, boolean light) {
        try {
            Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkMode = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(params);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, light ? darkMode : 0, darkMode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
