/*
 * Drives the VIP, coin and paid-app purchase flows from Home's Mine tab against a local AppServer
 * started per test. openFromMine and goods bring a screen up to a laid-out goods list. The tests
 * then click a row's submit, pick a pay mode in the dialog, and pop the pay page's Intent recorded
 * by the shadow. A cancelled or failed result is fed back so the app polls the order and toasts
 * the failure. server.calls() proves which API calls the app made, and stopServer clears the
 * static base URL and start info between tests.
 */
package com.quaranix.valvivel.common.vip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.google.gson.Gson;
import com.quaranix.valvivel.common.vip.balance.XBalanceActivity;
import com.quaranix.valvivel.common.vip.paidapp.PaidAppActivity;
import com.quaranix.valvivel.common.vip.payment.app.AppPaymentActivity;
import com.quaranix.valvivel.common.vip.payment.webview.WebPaymentActivity;
import com.quaranix.valvivel.common.vip.vip.XVipActivity;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.data.bean.Start;
import com.quaranix.valvivel.data.bean.pay.Order;
import com.quaranix.valvivel.utils.AppPrefs;
import com.valvivel.encryptnet.net.data.NetConfig;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VIP and coins: from the Mine tab to the goods, a pay mode, the order, the pay page, and the poll that finds it unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server per test, so published data and recorded calls never carry over.
        server = new AppServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
        // The base URL is static; left set, a later test would call this stopped server.
        NetConfig.setBaseUrl(null);
        AppPrefs.setStartInfo(null); // the paid-app test's switch stays with that test
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds of real time. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Twenty-second wall-clock deadline; past it the loop fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the looper clock 100 ms so delayed posts run, then sleeps so background
            // calls can answer.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Opens Home's Mine tab, clicks the view and opens the screen that the click starts. */
    public static <T extends Activity> T openFromMine(int viewId, Class<T> screen) throws InterruptedException {
        // Tab 3 is Mine; its views are inflated after the tab switch, hence the wait for the view.
        XHomeActivity home = Robolectric.buildActivity(XHomeActivity.class).setup().get();
        ((TabHost) home.findViewById(R.id.tabhost)).setCurrentTab(3);
        waitFor(() -> home.findViewById(viewId) != null);
        home.findViewById(viewId).performClick();
        // The click's start must be the expected screen.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Drops any for-result record of this start, so later for-result peeks see the next
        // screen's starts.
        shadowOf(home).getNextStartedActivityForResult();
        // Built with the click's Intent so the screen gets the extras Home sent.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The goods page's list once the pre-order has filled it. */
    private static RecyclerView goods(Activity page) throws InterruptedException {
        RecyclerView list = page.findViewById(R.id.rv_list);
        // The adapter is set and filled only after the pre-order call answers.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Robolectric does not lay out on its own; without an exact 1080x1920 measure and layout
        // the list has no children and getChildAt(0) is null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void aVipOrderOpensThePayPageAndThePollReportsItUnpaid() throws Exception {
        XVipActivity vip = openFromMine(R.id.vip_bg, XVipActivity.class);
        RecyclerView list = goods(vip);
        // The server's VIP data holds two goods.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("普通", ((TextView) vip.findViewById(R.id.layout_desc).findViewById(R.id.tv_desc)).getText().toString());
        list.getChildAt(0).findViewById(R.id.tv_submit).performClick();
        // Submitting a row opens the pay-mode dialog; VIP goods allow coupons.
        Dialog modes = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, modes.findViewById(R.id.tv_coupon).getVisibility());
        modes.findViewById(R.id.tv_alipay).performClick();

        // The order is submitted to the server before the pay page is started for a result.
        waitFor(() -> shadowOf(vip).peekNextStartedActivityForResult() != null);
        Intent page = shadowOf(vip).getNextStartedActivityForResult().intent;
        assertEquals(WebPaymentActivity.class.getName(), page.getComponent().getClassName());
        // The pay URL carries the server's unpaid marker, URL-encoded.
        assertTrue(page.getStringExtra("pay_url").contains("not%20paid"));

        // A cancelled result makes the app poll the paid result, which the server answers as
        // unpaid, so the failure toast shows.
        shadowOf(vip).receiveResult(page, Activity.RESULT_CANCELED, null);
        waitFor(() -> "支付失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.calls().contains("order::paid:result"));
        // The failure leaves the VIP screen open and the user without VIP.
        assertFalse(vip.isFinishing());
        assertFalse(AppPrefs.getUserInfo() != null && AppPrefs.getUserInfo().isVip());
    }

    @Test
    public void thePluginPayModeFetchesThePluginAndThePluginsUnpaidAnswerFailsTheOrder() throws Exception {
        XVipActivity vip = openFromMine(R.id.vip_bg, XVipActivity.class);
        goods(vip).getChildAt(0).findViewById(R.id.tv_submit).performClick();
        // The app pay mode leads to AppPaymentActivity rather than the web page.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wechat_app).performClick();
        waitFor(() -> shadowOf(vip).peekNextStartedActivityForResult() != null);
        Intent page = shadowOf(vip).getNextStartedActivityForResult().intent;
        // Built by hand from the recorded Intent so the plugin screen runs.
        AppPaymentActivity plugin = Robolectric.buildActivity(AppPaymentActivity.class, page).setup().get();
        // Not installed: the plugin package is fetched and, its MD5 right, offered to install.
        TextView submit = plugin.findViewById(R.id.tv_submit);
        waitFor(() -> "安装".equals(String.valueOf(submit.getText())));

        // The broadcast's client_order_no must be the page's order id for the page to accept the
        // answer.
        Order order = page.getParcelableExtra("order");
        plugin.sendBroadcast(new Intent("com.valvivel.pay.action")
                .putExtra("client_order_no", String.valueOf(order.getOrder().getId())).putExtra("result", false));
        // Idling delivers the broadcast; a false result finishes the page.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(plugin.isFinishing());
        // The plugin's own result code is handed back to the VIP screen as the page's result.
        shadowOf(vip).receiveResult(page, shadowOf(plugin).getResultCode(), null);
        waitFor(() -> "支付失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theCoinsPageOffersOnlyThePayModesItsGoodsAllowAndItsOrderStaysUnpaid() throws Exception {
        XBalanceActivity coins = openFromMine(R.id.tv_account, XBalanceActivity.class);
        goods(coins).getChildAt(0).findViewById(R.id.tv_submit).performClick();
        Dialog modes = ShadowDialog.getLatestDialog();
        // Coin goods allow Alipay but hide the coupon.
        assertEquals(View.VISIBLE, modes.findViewById(R.id.tv_alipay).getVisibility());
        assertEquals(View.GONE, modes.findViewById(R.id.tv_coupon).getVisibility());
        modes.findViewById(R.id.tv_alipay).performClick();
        waitFor(() -> shadowOf(coins).peekNextStartedActivityForResult() != null);
        Intent page = shadowOf(coins).getNextStartedActivityForResult().intent;
        assertEquals(WebPaymentActivity.class.getName(), page.getComponent().getClassName());
        shadowOf(coins).receiveResult(page, Activity.RESULT_CANCELED, null);
        waitFor(() -> "支付失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // Both the order submit and the paid-result poll reached the server.
        assertTrue(server.calls().containsAll(java.util.Arrays.asList("order::submit", "order::paid:result")));
    }

    @Test
    public void withThePaidAppSwitchOnHomeHoldsOtherScreensBehindThePaywall() throws Exception {
        // Reads the start info from the stub data relative to the working directory and turns the
        // paid-app switch on.
        Start start = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/data/start.json")), "UTF-8"), Start.class);
        start.getFunctionSwitch().setOpenPaidApp(true);
        AppPrefs.setStartInfo(start);

        XHomeActivity home = Robolectric.buildActivity(XHomeActivity.class).setup().get();
        // With the switch on, Home opens an AlertDialog paywall.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        android.app.AlertDialog paywall = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("支付18元购买", String.valueOf(paywall.getButton(android.app.AlertDialog.BUTTON_POSITIVE).getText()));
        ((TabHost) home.findViewById(R.id.tabhost)).setCurrentTab(3);
        waitFor(() -> home.findViewById(R.id.vip_bg) != null);
        home.findViewById(R.id.vip_bg).performClick();
        // Clicking the VIP entry behind the paywall shows another dialog instead of starting a
        // screen.
        waitFor(() -> ShadowDialog.getLatestDialog() != paywall && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the button's click handler, which starts the paid-app screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PaidAppActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(PaidAppActivity.class, next).setup().get();
        // The paid-app screen opens the pay-mode dialog, which cannot be cancelled.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_alipay) != null);
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }
}
