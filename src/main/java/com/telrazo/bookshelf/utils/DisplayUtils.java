/*
 * Converts dp and sp values to pixels and reports screen, decor-view and status-bar sizes, plus
 * whether a navigation bar is shown. Every value except the decor-view size comes from the
 * application's Resources through getDisplayMetrics or direct resource lookups, so results follow
 * the app-wide configuration rather than any one activity's window.
 */
package com.telrazo.bookshelf.utils;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.telrazo.bookshelf.MApplication;

import java.lang.reflect.Method;

/**
 * 像素转换工具类
 */

public class DisplayUtils {

    /**
     * Rounds to the nearest pixel, with halves going away from zero: at density 2.75, 10 dp gives
     * 27.5 + 0.5 = 28, and -10 dp gives -27.5 - 0.5 = -28, because the int cast truncates toward
     * zero.
     */
    public static int dpToPx(int dp) {
        float density = getDisplayMetrics().density;
        return (int) (dp * density + (dp >= 0 ? 0.5F : -0.5F));
    }


    /**
     * Uses scaledDensity so the user's font scale is applied; adding 0.5 rounds non-negative
     * values, e.g. 15 sp at 1.5 gives 22.5 + 0.5 = 23.
     */
    public static int spToPx(int sp) {
        float density = getDisplayMetrics().scaledDensity;
        return (int) (sp * density + 0.5F);
    }

    public static int[] getScreenSize() {
        int[] sizes = new int[2];
        DisplayMetrics displayMetrics = getDisplayMetrics();
        sizes[0] = displayMetrics.widthPixels;
        sizes[1] = displayMetrics.heightPixels;
        return sizes;
    }

    /**
     * 获取窗口 DecorView 区域的尺寸
     */
    public static int[] getViewSize(androidx.appcompat.app.AppCompatActivity activity) {
        // Both values are 0 until the decor view has been laid out.
        int[] size = new int[2];
        View view = activity.getWindow().getDecorView();
        size[0] = view.getWidth();
        size[1] = view.getHeight();
        return size;
    }

    public static int getStatusBarHeight() {
        Resources resources = MApplication.getInstance().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * The framework's config_showNavigationBar resource gives the base answer, and the
     * qemu.hw.mainkeys system property, read by reflection, then overrides it: "1" (hardware keys)
     * forces false and "0" forces true. Any other value, or a failed reflective call, keeps the
     * resource answer.
     */
    public static boolean hasNavigationBar() {
        Resources resources = MApplication.getInstance().getResources();

        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");

        boolean hasNav = false;
        if (id > 0) {
            hasNav = resources.getBoolean(id);
        }

        try {
            @SuppressLint("PrivateApi") Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNav = false;
            } else if ("0".equals(navBarOverride)) {
                hasNav = true;
            }
        } catch (Exception e) {
            //no op
        }
        return hasNav;
    }

    public static DisplayMetrics getDisplayMetrics() {
        Resources resources = MApplication.getInstance().getResources();
        return resources.getDisplayMetrics();
    }

}
