package com.e.analytics;

public class Logger {

    /**
     * Gates stack-trace printing elsewhere. log itself writes whatever this flag is.
     */
    private static boolean debugEnabled;

    public static void setDebug(boolean debug) {
        debugEnabled = debug;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static void log(String tag, String msg) {
        b.a.a_2.a(tag).a(msg);
    }

    public static void logInfo(String msg) {
        b.a.a_2.a(msg, new Object[0]);
    }

}
