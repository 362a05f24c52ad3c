/*
 * Starts an activity and replaces the default window transition with the given enter and exit
 * animation resources.
 */
package com.quaranix.valvivel.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.Objects;

public class ActivityUtils {
    /**
     * 启动Activity并设置切换动画
     * @param enterAnim 进入动画
     * @param exitAnim 退出动画
     */
    public static void startActivityWithTransition(Activity activity, Intent intent, int enterAnim, int exitAnim) {
        activity.startActivity(intent);
        // Called right after startActivity so the animations apply to that transition.
        Objects.requireNonNull(activity).overridePendingTransition(enterAnim, exitAnim);
    }
}
