/*
 * Chooses one status-bar strategy for the device and forwards light and dark status-bar requests
 * to it. It also offers notch detection and a full-screen mode that act directly on the window.
 * The single instance is created lazily under a class lock, and the strategy is stored in impl and
 * reused; each strategy-backed call first runs initImpl while impl is still null. Android before
 * 8.0 gets the default strategy, 8.x a ROM-specific one picked by RomUtils, and 9.0 and later the
 * native one.
 */
package com.quaranix.valvivel.utils.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.quaranix.valvivel.utils.statusbar.api.StatusBarCallback;
import com.quaranix.valvivel.utils.statusbar.api.StatusBarStrategy;
import com.quaranix.valvivel.utils.statusbar.util.RomUtils;
import com.quaranix.valvivel.utils.async.task.TaskRunner;
import com.quaranix.valvivel.utils.statusbar.impl.DefaultStatusBarImpl;
import com.quaranix.valvivel.utils.statusbar.impl.FlymeStatusBarImpl;
import com.quaranix.valvivel.utils.statusbar.impl.MiuiStatusBarImpl;
import com.quaranix.valvivel.utils.statusbar.impl.NativeStatusBarImpl;
import com.quaranix.valvivel.utils.statusbar.impl.OppoStatusBarImpl;
import com.quaranix.valvivel.utils.statusbar.impl.VivoStatusBarImpl;

public class StatusBarHelper implements StatusBarStrategy {
    /**
     * Read once when the class loads; every version branch below compares against it.
     */
    private static final int sdkInt = Build.VERSION.SDK_INT;
    private StatusBarStrategy impl = null;
    /**
     * Once this is set, isLightStatusBar stops consulting impl and keeps returning the stored
     * lightStatusBar value.
     */
    private boolean unsupported;
    private boolean lightStatusBar;
    private static StatusBarHelper instance;

    /**
     * The outer null test skips the lock after creation; the inner one stops two threads that both
     * saw null from each creating an instance.
     */
    public static StatusBarHelper getInstance() {
        if (instance == null) {
            synchronized (StatusBarHelper.class) {
                if (instance == null) {
                    instance = new StatusBarHelper();
                }
            }
        }
        return instance;
    }

    private StatusBarHelper() {
    }

    @Override
    public boolean isLightStatusBar(Window window) {
        if (!unsupported) {
            if (impl == null) initImpl(window);
            if (impl == null) {
                unsupported = true;
                lightStatusBar = false;
            } else {
                lightStatusBar = impl.isLightStatusBar(window);
            }
        }
        return lightStatusBar;
    }

    @Override
    public int getStatusBarFlags(Window window) {
        if (impl == null) initImpl(window);
        // With no strategy chosen this reports 0, meaning no flags.
        return impl == null ? 0 : impl.getStatusBarFlags(window);
    }

    public void setLightStatusBar(Activity activity) {
        setLightStatusBarWithCallback(activity, null);
    }

    @Override
    public void setLightStatusBarWithCallback(final Activity activity, final StatusBarCallback callback) {
        // Strategy selection and the light request are handed to TaskRunner.execute, unlike
        // setDarkStatusBarWithCallback, which does both directly in the calling thread.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (impl == null) initImpl(activity.getWindow());
                if (impl != null) impl.setLightStatusBarWithCallback(activity, callback);
            }
        });
    }

    public void setDarkStatusBar(Activity activity) {
        setDarkStatusBarWithCallback(activity, null);
    }

    @Override
    public void setDarkStatusBarWithCallback(Activity activity, StatusBarCallback callback) {
        if (impl == null) initImpl(activity.getWindow());
        if (impl != null) impl.setDarkStatusBarWithCallback(activity, callback);
    }

    /**
     * True when the screen has a cutout (notch) reaching into the window. Known only from API 28
     * and once the window is attached; otherwise false.
     */
    public boolean isNotchScreen(Window window) {
        if (sdkInt < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        if (insets == null) {
            return false;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    /**
     * Hides the status and navigation bars (they come back for a moment on a swipe) and lets the
     * content run into the cutout area on API 28+.
     */
    public void setFullScreen(Activity activity) {
        Window window = activity.getWindow();
        if (sdkInt >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // SHORT_EDGES lets the window draw into the cutout along the short screen edges
            // instead of leaving that area outside the content.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The LAYOUT_STABLE, LAYOUT_FULLSCREEN and LAYOUT_HIDE_NAVIGATION flags lay content out as
        // if the bars were hidden, so it does not move when they reappear.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void initImpl(Window window) {
        // This early return keeps the first strategy chosen on any later call.
        if (impl != null) return;

        // Before API 26 only the default strategy is used.
        if (sdkInt < Build.VERSION_CODES.O) {
            impl = new DefaultStatusBarImpl();

        } else if (sdkInt < Build.VERSION_CODES.P) {
            // On API 26 and 27, RomUtils checks are tried in this order, and the default strategy
            // is the fallback.
            RomUtils romUtils = RomUtils.getInstance();
            if (romUtils.isMiui()) {
                impl = new MiuiStatusBarImpl();
            } else if (romUtils.isFlyme()) {
                impl = new FlymeStatusBarImpl();
            } else if (romUtils.isVivo()) {
                impl = new VivoStatusBarImpl();
            } else if (romUtils.isOppo()) {
                impl = new OppoStatusBarImpl();
            } else {
                impl = new DefaultStatusBarImpl();//默认
            }

        } else if (sdkInt >= Build.VERSION_CODES.P) {
            // API 28 and up use the native strategy; the three branches together cover every SDK
            // level.
            impl = new NativeStatusBarImpl();
        }
    }
}
