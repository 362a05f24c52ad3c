package com.quaranix.valvivel.utils.statusbar.impl;

/**
 * Used where no vendor switch is known. It uses the platform flag, which works from API 23; on
 * older systems nothing changes and the callback hears false.
 */
public class DefaultStatusBarImpl extends NativeStatusBarImpl {
}
