package com.quaranix.valvivel.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.telrazo.bookshelf.help.AppContext;

/**
 * Build facts read from the installed application: a debug build is one marked debuggable.
 */
public class DebugUtils {

    /**
     * False before the application context is set.
     */
    public static boolean isDebug() {
        Context context = AppContext.context;
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isReleaseBuild() {
        return !isDebug();
    }

    /**
     * The app's label as the launcher shows it, or null if it cannot be read.
     */
    public static String getAppName(Context context) {
        try {
            CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
            return label == null ? null : label.toString();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
