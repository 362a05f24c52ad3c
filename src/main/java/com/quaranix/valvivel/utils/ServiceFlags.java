package com.quaranix.valvivel.utils;

/**
 * Which background services the app starts by itself.
 */
public class ServiceFlags {

    /**
     * The local web service is a developer tool: release builds do not start it on their own
     * (the bookshelf's test menu still can).
     */
    public static boolean skipWebService() {
        return DebugUtils.isReleaseBuild();
    }
}
