/*
 * Opens the balance payment screen: it gives the shared payment base class the "balance" pay type
 * and starts itself for a result from an Activity context.
 */
package com.quaranix.valvivel.common.vip.balance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaranix.valvivel.common.vip.base.ui.BasePayUiActivity;

public class XBalanceActivity extends BasePayUiActivity {
    @Override
    public String getPayType() {
        return "balance";
    }

    public static void start(Context context) {
        startForResult(context, 1);
    }

    public static void startForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, XBalanceActivity.class);
        // A context that is not an Activity starts nothing, because startActivityForResult needs
        // an Activity.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
