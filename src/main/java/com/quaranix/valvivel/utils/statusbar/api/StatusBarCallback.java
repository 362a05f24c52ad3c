package com.quaranix.valvivel.utils.statusbar.api;

/**
 * Told whether a status bar change took effect.
 */
public interface StatusBarCallback {
    void onResult(boolean success);
}
