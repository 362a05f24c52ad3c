package com.quaranix.valvivel.utils.async.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, later: never inside the caller's own call.
 */
public class TaskRunner {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts the task to the main thread's queue.
     */
    public static void execute(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * Runs the task on the main thread after delayMillis.
     */
    public static void runDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }
}
