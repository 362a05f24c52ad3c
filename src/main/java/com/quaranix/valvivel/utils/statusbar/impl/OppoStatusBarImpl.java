/*
 * Picks the mechanism by API level for both reading and writing. From API 23 it defers to the
 * platform flag; below that it reads and toggles bit 0x10 of the decor view's system UI
 * visibility. On a given device, isLightStatusBar therefore tests the same bit that setLightFlag
 * writes.
 */
package com.quaranix.valvivel.utils.statusbar.impl;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * ColorOS: the platform flag from API 23, and before that ColorOS's own tint flag (0x10) in the
 * system UI visibility.
 */
public class OppoStatusBarImpl extends NativeStatusBarImpl {

    private static final int SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT = 0x00000010;

    @Override
    public boolean isLightStatusBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return super.isLightStatusBar(window);
        }
        return (getStatusBarFlags(window) & SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT) != 0;
    }

    @Override
    protected boolean setLightFlag(Window window, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return super.setLightFlag(window, light);
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Flags 0x0 become 0x10 when light, and 0x10 goes back to 0x0 when dark; other bits are
        // kept.
        flags = light ? flags | SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT : flags & ~SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT;
        decor.setSystemUiVisibility(flags);
        // Returns true without checking whether the system honoured the bit.
        return true;
    }
}
