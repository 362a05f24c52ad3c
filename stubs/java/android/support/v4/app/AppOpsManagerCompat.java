/*
 * Stand-in for the old support library's AppOpsManagerCompat (not served by Maven Central), written
 * from the calls that com.yanzhenjie:permission 1.1.2 makes; it hands on to androidx.
 */
package android.support.v4.app;

import android.content.Context;

public class AppOpsManagerCompat {
    public static String permissionToOp(String permission) {
        return androidx.core.app.AppOpsManagerCompat.permissionToOp(permission);
    }

    public static int noteProxyOp(Context context, String op, String proxiedPackageName) {
        return androidx.core.app.AppOpsManagerCompat.noteProxyOp(context, op, proxiedPackageName);
    }
}
