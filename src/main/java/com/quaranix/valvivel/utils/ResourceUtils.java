/*
 * Looks up resources by name or id and reads screen metrics. Name lookups go through the static
 * appContext field, which getDrawableId and getDrawable set from their argument before calling
 * getResourceId. Id lookups use AppContext.appContext instead. Screen size comes from the default
 * display of the context's WindowManager.
 */
package com.quaranix.valvivel.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.telrazo.bookshelf.help.AppContext;

import java.lang.reflect.InvocationTargetException;

public class ResourceUtils {
    /**
     * Holds whichever Context was last passed to getDrawableId or getDrawable. getResourceId
     * needs one of those called first.
     */
    private static Context appContext;
    //通过资源名称获取资源
    protected static int getResourceId(String type, String name) {
        // getIdentifier returns 0 for an unknown name, and getDrawable then throws
        // Resources.NotFoundException for resource 0.
        return appContext.getResources().getIdentifier(name, type, appContext.getPackageName());
    }

    public static int getDrawableId(Context context, String resName) {
        appContext = context;
        return getResourceId("drawable", resName);
    }

    public static Drawable getDrawable(Context context, String resName) {
        appContext = context;
        // Uses the theme-less getDrawable overload, so theme attributes inside the drawable are
        // not resolved.
        return appContext.getResources().getDrawable(getDrawableId(context, resName));
    }

    /**
     * getColor and getDrawableCompat use AppContext.appContext, never a passed context.
     */
    public static int getColor(int resName) {
        return ResourceUtils.getAppResources().getColor(resName);
    }

    public static Drawable getDrawableCompat(int resName) {
      // From API 21 the themed overload is called with a null theme; older versions have only the
      // theme-less one.
      if (Build.VERSION.SDK_INT >= 21) {
          return ResourceUtils.getAppResources().getDrawable(resName, null);
      }else {
          return ResourceUtils.getAppResources().getDrawable(resName);
      }
    }

    public static int getScreenWidth(Context context) {
        // Width in pixels of the default display's usable area.
        Point screenSize = getScreenSize(context);
        return screenSize.x;
    }

    public static int dpToPx(Context context, float value) {
        if (context == null) {
            // A null context returns the value unscaled and truncated, so 2.7 gives 2.
            return (int) value;
        }
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Adding 0.5 rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (value * metrics.density + 0.5f);
    }

    public static Point getScreenSize(Context context) {
        WindowManager wm = getWindowManager(context);
        // Passing false means the usable size from Display.getSize, which can leave out system
        // decorations such as the navigation bar.
        return getDisplaySize(wm, false);
    }

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private static Point getDisplaySize(WindowManager wm, boolean useRawSize) {
        Display d = wm.getDefaultDisplay();
        Point p = new Point();

        if (useRawSize) {
            if (Build.VERSION.SDK_INT >= 17) {
                d.getRealSize(p);
            } else if (Build.VERSION.SDK_INT >= 14) {
                try {
                    p.x = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
                    p.y = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
                } catch (IllegalAccessException ignored) {
                } catch (InvocationTargetException ignored) {
                } catch (NoSuchMethodException ignored) {
                }
            }

            return p;
        }

        d.getSize(p);

        return p;
    }
    private static Resources getAppResources() {
        return AppContext.appContext.getResources();
    }
}
