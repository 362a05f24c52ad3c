package com.quaranix.valvivel.utils;

import android.os.Build;

/**
 * Facts about the device, as sent to the server at start.
 */
public class DeviceUtils {

    /**
     * The device's code name, for example "walleye".
     */
    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * Brand and model, for example "google Pixel 2".
     */
    public static String getDeviceBrandModel() {
        return Build.BRAND + " " + Build.MODEL;
    }

    /**
     * The Android release, for example "10".
     */
    public static String getDeviceAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The brand as the maker writes it, for example "Xiaomi" or "HUAWEI".
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
