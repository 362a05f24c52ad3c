/*
 * Records an uncaught throwable through Statistics, then passes it to the handler that was the
 * default when this one was built, or exits with status 10.
 */
package com.e.analytics;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        reportCrash(e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            System.exit(10);
        }
    }

    private void reportCrash(Throwable e) {
        Statistics.recordCrash(e);
    }
}
