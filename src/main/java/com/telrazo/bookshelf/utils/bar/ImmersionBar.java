package com.telrazo.bookshelf.utils.bar;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

/**
 * Status and navigation bar styling for one activity window. Setters only record the wanted
 * look; {@link #init()} applies it to the window flags and colours.
 */
public class ImmersionBar {

    private final Activity activity;
    private final Window window;
    private final int defaultNavigationBarColor;
    private final int defaultNavigationBarDividerColor;

    private Integer statusBarColor;
    private boolean statusBarDarkFont;
    private float statusBarAlpha;
    private Integer navigationBarColor;
    private boolean navigationBarDarkFont;
    private float navigationBarAlpha;
    private boolean fullScreen;
    private boolean transparentNavigationBar;
    private BarHide barHide = BarHide.FLAG_SHOW_BAR;
    private Boolean fitsSystemWindows;
    private boolean hideBarDivider;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
        this.window = activity.getWindow();
        this.defaultNavigationBarColor = window.getNavigationBarColor();
        this.defaultNavigationBarDividerColor = Build.VERSION.SDK_INT >= 28
                ? window.getNavigationBarDividerColor() : 0;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /**
     * @param colorRes a colour resource id
     */
    public ImmersionBar statusBarColor(int colorRes) {
        statusBarColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        statusBarColor = Color.TRANSPARENT;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        return statusBarDarkFont(darkFont, 0f);
    }

    /**
     * @param alpha where the system cannot draw dark status bar icons, the status bar colour is
     *              darkened by this much (0 to 1) so that the light icons stay readable
     */
    public ImmersionBar statusBarDarkFont(boolean darkFont, float alpha) {
        statusBarDarkFont = darkFont;
        statusBarAlpha = darkFont ? alpha : 0f;
        return this;
    }

    /**
     * @param colorRes a colour resource id
     */
    public ImmersionBar navigationBarColor(int colorRes) {
        return navigationBarColorInt(ContextCompat.getColor(activity, colorRes));
    }

    public ImmersionBar navigationBarColorInt(int color) {
        navigationBarColor = color;
        transparentNavigationBar = false;
        return this;
    }

    public ImmersionBar transparentNavigationBar() {
        navigationBarColor = Color.TRANSPARENT;
        transparentNavigationBar = true;
        return this;
    }

    /**
     * @param alpha as in {@link #statusBarDarkFont(boolean, float)}, for the navigation bar
     */
    public ImmersionBar navigationBarDarkFont(boolean darkFont, float alpha) {
        navigationBarDarkFont = darkFont;
        navigationBarAlpha = darkFont ? alpha : 0f;
        return this;
    }

    /**
     * Lets the content draw behind the status and navigation bars.
     */
    public ImmersionBar fullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public ImmersionBar hideBar(BarHide barHide) {
        this.barHide = barHide;
        return this;
    }

    /**
     * Whether the content view keeps clear of the system bars.
     */
    public ImmersionBar fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    /**
     * As {@link #fitsSystemWindows(boolean)}, with the status bar in the given colour resource.
     */
    public ImmersionBar fitsSystemWindows(boolean fits, int statusBarColorRes) {
        return fitsSystemWindows(fits).statusBarColor(statusBarColorRes);
    }

    public ImmersionBar hideBarDivider() {
        hideBarDivider = true;
        return this;
    }

    public ImmersionBar showBarDivider() {
        hideBarDivider = false;
        return this;
    }

    public void init() {
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        boolean underStatusBar = fullScreen
                || (statusBarColor != null && Color.alpha(statusBarColor) < 255);
        if (underStatusBar) {
            uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (fullScreen || transparentNavigationBar) {
            uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }

        boolean lightStatusIcons = Build.VERSION.SDK_INT >= 23;
        if (statusBarColor != null) {
            int color = statusBarColor;
            if (statusBarDarkFont && !lightStatusIcons) {
                color = darken(color, statusBarAlpha);
            }
            window.setStatusBarColor(color);
        }
        if (statusBarDarkFont && lightStatusIcons) {
            uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        boolean lightNavigationIcons = Build.VERSION.SDK_INT >= 26;
        int navColor = navigationBarColor != null ? navigationBarColor : defaultNavigationBarColor;
        if (navigationBarDarkFont && !lightNavigationIcons) {
            navColor = darken(navColor, navigationBarAlpha);
        }
        window.setNavigationBarColor(navColor);
        if (navigationBarDarkFont && lightNavigationIcons) {
            uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            window.setNavigationBarDividerColor(hideBarDivider
                    ? Color.TRANSPARENT : defaultNavigationBarDividerColor);
        }

        switch (barHide) {
            case FLAG_HIDE_STATUS_BAR:
                uiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                break;
            case FLAG_HIDE_NAVIGATION_BAR:
                uiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                break;
            case FLAG_HIDE_BAR:
                uiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                break;
            default:
                break;
        }
        window.getDecorView().setSystemUiVisibility(uiFlags);

        if (fitsSystemWindows != null) {
            ViewGroup content = window.findViewById(android.R.id.content);
            View root = content != null && content.getChildCount() > 0 ? content.getChildAt(0) : null;
            if (root != null) {
                root.setFitsSystemWindows(fitsSystemWindows);
                root.requestApplyInsets();
            }
        }
    }

    private static int darken(int color, float alpha) {
        return ColorUtils.blendARGB(color, Color.BLACK, alpha);
    }

    public static int getStatusBarHeight(Activity activity) {
        return getSystemDimen(activity.getResources(), "status_bar_height");
    }

    /**
     * 0 when the device shows no navigation bar.
     */
    public static int getNavigationBarHeight(Activity activity) {
        if (!hasNavigationBar(activity)) {
            return 0;
        }
        boolean portrait = activity.getResources().getConfiguration().orientation
                != android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        return getSystemDimen(activity.getResources(),
                portrait ? "navigation_bar_height" : "navigation_bar_height_landscape");
    }

    /**
     * True when the screen's real size exceeds the area the app may use, which is the room the
     * navigation bar takes.
     */
    public static boolean hasNavigationBar(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        return real.widthPixels > usable.widthPixels || real.heightPixels > usable.heightPixels;
    }

    public static int getActionBarHeight(Activity activity) {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data,
                    activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    private static int getSystemDimen(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
