package com.quaranix.valvivel.utils.statusbar.impl;

/**
 * Funtouch OS follows the platform flag, so the native switch is enough.
 */
public class VivoStatusBarImpl extends NativeStatusBarImpl {
}
