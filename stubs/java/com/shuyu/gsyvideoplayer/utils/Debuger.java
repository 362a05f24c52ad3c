// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.utils.Debuger, not the library (no registry
// serves it), written from the app's calls: the switch of the player's own log and its error line.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {

    private static final String TAG = "GSYVideoPlayer";

    private static boolean debug = false;

    public static void disable() {
        debug = false;
    }

    /**
     * An error line of the player, logged only while the log is switched on.
     */
    public static void printfError(String log) {
        if (debug) {
            Log.e(TAG, log);
        }
    }
}
