// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.utils.CommonUtil, not the library (no
// registry serves it). Only the member the app calls.
package com.shuyu.gsyvideoplayer.utils;

public class CommonUtil {

    /**
     * A speed in bytes per second as text: under 1 MiB/s in whole KB/s, then whole MB/s.
     */
    public static String getTextSpeed(long speed) {
        if (speed >= 1024 * 1024) {
            return speed / (1024 * 1024) + " MB/s";
        }
        return speed / 1024 + " KB/s";
    }
}
