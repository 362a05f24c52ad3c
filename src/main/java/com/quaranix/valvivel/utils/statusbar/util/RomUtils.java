package com.quaranix.valvivel.utils.statusbar.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Tells which vendor system the device runs, from the vendor's own system properties or, for
 * Flyme, the build display string. Read once, on first use.
 */
public class RomUtils {

    private static RomUtils instance;

    private final boolean miui;
    private final boolean flyme;
    private final boolean vivo;
    private final boolean oppo;

    public static synchronized RomUtils getInstance() {
        if (instance == null) {
            instance = new RomUtils();
        }
        return instance;
    }

    private RomUtils() {
        miui = !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
        flyme = Build.DISPLAY != null && Build.DISPLAY.toLowerCase(Locale.ROOT).contains("flyme");
        vivo = !TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version"));
        oppo = !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"));
    }

    public boolean isMiui() {
        return miui;
    }

    public boolean isFlyme() {
        return flyme;
    }

    public boolean isVivo() {
        return vivo;
    }

    public boolean isOppo() {
        return oppo;
    }

    /**
     * "" when the property is unset or cannot be read.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
