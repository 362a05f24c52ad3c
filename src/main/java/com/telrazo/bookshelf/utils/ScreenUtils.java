package com.telrazo.bookshelf.utils;

import android.content.Context;
import android.provider.Settings;

public class ScreenUtils {

    /**
     * The system's screen-off timeout in milliseconds, or 0 if it cannot be read.
     */
    public static int getScreenOffset(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            return 0;
        }
    }
}
