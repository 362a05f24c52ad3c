/*
 * Supplies four strings from the native library loglock, which the static initializer loads on
 * first use.
 */
package com.valvivel.yong.security;

public class Abcode {
    static {
        System.loadLibrary("loglock");
    }

    public static native String getC();

    public static native String getD();

    public static native String getP12();

    public static native String getT();
}
