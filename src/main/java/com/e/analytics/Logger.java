/*
 * Sends debug messages to Timber and keeps a flag that other classes check before printing stack
 * traces; log and logInfo ignore that flag.
 */
package com.e.analytics;

import timber.log.Timber;

public class Logger {

    private static boolean debugEnabled;

    public static void setDebug(boolean debug) {
        debugEnabled = debug;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static void log(String tag, String msg) {
        Timber.tag(tag).d(msg);
    }

    public static void logInfo(String msg) {
        Timber.d(msg, new Object[0]);
    }

}
