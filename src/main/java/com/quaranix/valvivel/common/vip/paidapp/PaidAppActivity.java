/*
 * Runs a payment flow without a picker, inheriting the pay screen from AbstractPayActivity and
 * reacting to its callbacks. When a pre-order arrives it immediately selects the first goods
 * entry, and it closes itself once payment succeeds. Back presses do nothing, so the screen ends
 * through a successful payment or through code elsewhere.
 */
package com.quaranix.valvivel.common.vip.paidapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.common.vip.base.AbstractPayActivity;
import com.quaranix.valvivel.data.bean.pay.PreOrder;

public class PaidAppActivity extends AbstractPayActivity {

    public static void start(Context context) {
        // Uses request code 1 when the caller does not supply one.
        start(context, 1);
    }

    public static void start(Context context, int requestCode) {
        Intent intent = new Intent(context, PaidAppActivity.class);
        // startActivityForResult exists only on Activity, so a plain Context reaches no start call
        // here and no screen opens.
        if (context instanceof Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void showPreOrder(PreOrder order) {
        super.showPreOrder(order);
        // Picks the first list entry with no user choice; an empty list would make get(0) throw
        // IndexOutOfBoundsException.
        onGoodsClicked(order.getList().get(0), 0L, null);
    }

    @Override
    public void onPaySuccess() {
        super.onPaySuccess();
        // Closing after the base handling lets the caller's onActivityResult run as soon as
        // payment completes.
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_paid_app;
    }

    @Override
    protected boolean setupToolbar() {
        // Returning false tells the base class not to set up a toolbar for this layout.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on this screen.
    }

    @Override
    public String getPayType() {
        // Reported to the base pay flow as this screen's payment type.
        return "app";
    }
}
