/*
 * Stand-in for the old support library's ContextCompat (not served by Maven Central), written from
 * the calls that com.yanzhenjie:permission 1.1.2 makes; it hands on to androidx.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission);
    }
}
