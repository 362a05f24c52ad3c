/*
 * Runs a callback once the requested runtime permissions are granted, using the AndPermission
 * library. It runs at once if they are already held. Otherwise it runs after a system request,
 * which may first show a rationale dialog.
 */
package com.quaranix.valvivel.utils;

import android.app.Activity;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;

import java.util.List;

public class PermissionRequester {
    private Activity activity;
    private Callback callback;

    public interface Callback {
        void execute();
    }

    public static PermissionRequester create(Activity activity) {
        return new PermissionRequester(activity);
    }

    private PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions(Callback callback,String... permissions) {
        // Each call replaces the stored callback, so with two requests in flight only the latest
        // callback runs on either success.
        this.callback = callback;
        if (AndPermission.hasPermission(activity, permissions)) {
            if (this.callback != null) {
                this.callback.execute();
            }
        } else {
            requestPermissionsInternal(permissions);
        }
    }

    private void requestPermissionsInternal( String... permissions) {

        // Request code 200 is fixed. On denial onFailed does nothing, so the callback never runs
        // and the caller is not told.
        AndPermission.with(activity)
                .requestCode(200)
                .permission(permissions)
                .rationale(this::showRationale)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> perms) {
                        if(callback!=null){
                            callback.execute();
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> perms) {

                    }
                })
                .start();
    }

    private void showRationale(int requestCode, Rationale rationale) {
        // A finishing activity gets no rationale dialog.
        if (!activity.isFinishing()) {
            AndPermission.rationaleDialog(activity, rationale).show();
        }
    }
}
