/*
 * Opens the pay screen with the "vip" pay type: startForResult builds an explicit intent for this
 * activity and launches it for a result, and getPayType reports "vip" to the inherited pay screen.
 */
package com.quaranix.valvivel.common.vip.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaranix.valvivel.common.vip.base.ui.BasePayUiActivity;

public class XVipActivity extends BasePayUiActivity {

    public static void start(Context context) {
        startForResult(context, 1);
    }

    public static void startForResult(Context context, int requestCode) {
        Intent starter = new Intent(context, XVipActivity.class);
        // Only an Activity can start another for a result, so any other context makes this call do
        // nothing; start always uses request code 1.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(starter, requestCode);
        }
    }

    @Override
    public String getPayType() {
        return "vip";
    }
}
