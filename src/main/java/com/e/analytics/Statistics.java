/*
 * Static entry point that forwards setup, event recording, crash recording, account info and
 * upload requests to the EventEngine singleton.
 */
package com.e.analytics;

import android.content.Context;

public class Statistics {

    public static void setUploadEnabled(boolean enabled) {
        EventEngine.getInstance().setEnabled(enabled);
    }

    /**
     * EventStore is set up before the engine starts, so queued events are not dropped for lack of
     * a helper. The CrashHandler is built before it is installed, so it captures the previous
     * default handler to chain to.
     */
    public static void init(Context context, boolean debug) {
        Logger.setDebug(debug);
        EventStore.init(context.getFilesDir().getAbsolutePath());
        EventEngine.getInstance().start();
        // The type check keeps repeated init calls from wrapping one CrashHandler inside another.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        }
    }

    public static void recordEvent(Context context, String id) {
        EventEngine.getInstance().recordEvent(context, id, null);
    }

    public static void recordEventValue(Context context, String id, Object label) {
        String label_ = label == null ? null : String.valueOf(label);
        EventEngine.getInstance().recordEvent(context, id, label_);
    }

    public static void recordEventWithTime(Context context, String id, String label, long startTime, long duration) {
        EventEngine.getInstance().recordEventWithTime(context, id, label, startTime, duration);
    }

    public static void recordCrash(Throwable e) {
        EventEngine.getInstance().recordCrash(e);
    }

    /** The account that the events stored from now on belong to. */
    public static void setAccountInfo(com.e.analytics.upload.AccountInfo accountInfo) {
        EventEngine.getInstance().setExtra(accountInfo);
    }

    public static void uploadNow() {
        EventEngine.getInstance().requestUpload();
    }


}
