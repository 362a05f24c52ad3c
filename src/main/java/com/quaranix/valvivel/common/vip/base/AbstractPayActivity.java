/*
 * Drives the payment flow shared by the pay screens. loadData fetches a pre-order for the
 * subclass's pay type, and the user then picks goods and a payment mode in a dialog. The
 * presenter's order comes back to showOrder, which routes to a coupon, web or app payment screen.
 * When those screens return, onActivityResult either reports the outcome or opens a result dialog
 * that starts order-status polling, whose progress, success and failure arrive through
 * updateProgress, onPaySuccess and onPayFailed. The pre-order and order are kept in fields and
 * saved with the instance state, so a recreated screen that has both resumes polling instead of
 * fetching again.
 */
package com.quaranix.valvivel.common.vip.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.feijinetwork.xiaoshuo.R;
import com.hwangjr.rxbus.RxBus;
import com.quaranix.valvivel.contract.PayContract;
import com.quaranix.valvivel.base.BaseActivity;
import com.quaranix.valvivel.common.exchangeCode.XExchangeCodeActivity;
import com.quaranix.valvivel.common.vip.payment.app.AppPaymentActivity;
import com.quaranix.valvivel.common.vip.payment.webview.WebPaymentActivity;
import com.quaranix.valvivel.data.bean.Start;
import com.quaranix.valvivel.data.bean.pay.Order;
import com.quaranix.valvivel.data.bean.pay.PreOrder;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.utils.ToastUtils;

import java.util.List;

public abstract class AbstractPayActivity extends BaseActivity<PayContract.Presenter> implements PayContract.PayView {

    /**
     * Null until showPreOrder has run or state was restored; showPaymentOptions does nothing while
     * it is null.
     */
    public PreOrder getPreOrder() {
        return preOrder;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones loadData reads back; both objects go into the bundle as
        // Parcelables.
        outState.putParcelable("preOrder", preOrder);
        outState.putParcelable("paymentDetail", order);
    }

    /**
     * Result dialog shown while the order status is polled; showProgress and dismissDialogs close
     * it.
     */
    private AlertDialog payDialog;
    /**
     * Created lazily by showProgress and reused for every later message.
     */
    private ProgressDialog progressDialog;
    /**
     * Bar inside the result dialog; it stays null until showPayResultDialog first runs, which is
     * why updateProgress checks it.
     */
    private ProgressBar progressBar;
    private PreOrder preOrder;
    /**
     * Latest order from submitOrder; showPayResultDialog reads its inner order id, so it must be
     * set before that dialog opens.
     */
    private Order order;

    /**
     * Hook so subclasses can supply their own presenter.
     */
    @Override
    protected PayContract.Presenter createPresenter() {
        return new PaymentPresenter();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The exit transition is replaced by no animation only when the screen is actually
        // closing.
        if (isFinishing()) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void bindViews() {

    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // After recreation, the saved pre-order and order replace whatever the fields held.
        if (savedState != null) {
            preOrder = savedState.getParcelable("preOrder");
            order = savedState.getParcelable("paymentDetail");
        }
        // Resuming needs both objects. If either is missing, the flow restarts from the pre-order
        // request. If both are present, an order was already placed and its status is polled
        // again.
        if (preOrder == null || order == null) {
            ((PayContract.Presenter) presenter).fetchPreOrder(getPayType());
        } else {
            showPayResultDialog();
        }
    }

    @Override
    public void showPreOrder(PreOrder preOrder) {
        this.preOrder = preOrder;

        // 同步任务开关
        Start startInfo = AppPrefs.getStartInfo();
        if (null != startInfo) {

            startInfo.getFunctionSwitch().setOpenTaskInstall(preOrder.isOpenInstall());
            startInfo.getFunctionSwitch().setOpenTaskInvite(preOrder.isOpenInvite());
        }
        AppPrefs.setStartInfo(startInfo);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
    }

    @Override
    public void showOrder(Order order) {

        this.order = order;

        // Without payment details no route can be chosen, so the attempt ends with a failure toast
        // while the order stays stored.
        if (order.getPayment() == null) {
            ToastUtils.showToast("下单失败");
            return;
        }
        String payType = order.getPayment().getType();

        // Coupon and H5 payments both need a non-blank URL and an inner order; a URL of only
        // spaces counts as blank. A type other than the four handled here does nothing.
        if ("coupon".equals(payType)) {
            String couponUrl = null;
            if (order.getPayment() != null) {
                couponUrl = order.getPayment().getUrl();
            }
            if (TextUtils.isEmpty(couponUrl) || TextUtils.isEmpty(couponUrl.trim()) || order.getOrder() == null) {
                ToastUtils.showToast("下单失败");
            } else {
                XExchangeCodeActivity.start(this, couponUrl);
            }
        } else if ("wxh5".equals(payType) || "alih5".equals(payType)) {
            String url = null;
            if (order.getPayment() != null) {
                url = order.getPayment().getUrl();
            }
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim()) || order.getOrder() == null) {
                ToastUtils.showToast("下单失败");
            } else {
                WebPaymentActivity.start(this, url);
            }
        } else if ("wxapp".equals(payType)) {
            // The app payment screen gets the whole order rather than a URL.
            AppPaymentActivity.Launcher.start(this, order);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 always opens the result dialog; 6 maps the result code straight to
        // success or failure; 41 opens the result dialog only on RESULT_OK and otherwise reports
        // failure. Other codes are ignored.
        switch (requestCode) {
            case 4:
                showPayResultDialog();
                break;
            case 6:
                if (resultCode == RESULT_OK) {
                    onPaySuccess();
                } else {
                    onPayFailed();
                }
                break;
            case 41:
                if (resultCode == RESULT_OK) {
                    showPayResultDialog();
                } else {
                    onPayFailed();
                }
                break;
            default:
                // ignore
                break;
        }
    }

    /**
     * 显示支付结果弹窗并查询订单状态
     */
    private void showPayResultDialog() {
        // The dialog cannot be cancelled, so the user must answer with one of its two buttons, and
        // polling starts right after it is shown. The order and its inner order must be non-null
        // here for the id lookup.
        View contentView = getLayoutInflater().inflate(R.layout.dialog_pay_pb, null);
        progressBar = contentView.findViewById(R.id.pb);
        payDialog = new AlertDialog.Builder(this).setTitle("支付结果").setView(contentView)
                .setPositiveButton("已完成", (dialog, which) -> {
                    onPaidClicked(dialog, which);
                }).setNegativeButton("未支付", (dialog, which) -> {
                    onUnpaidClicked(dialog, which);
                })
                .setCancelable(false)
                .show();
        ((PayContract.Presenter) presenter).queryOrderStatus(order.getOrder().getId());
    }

    private void onPaidClicked(DialogInterface dialog, int which) {
        // The paid button only swaps the result dialog for a spinner; the poll already running
        // decides the outcome.
        showProgress("正在查询支付状态～");
    }

    private void onUnpaidClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        ((PayContract.Presenter) presenter).getDisposables().clear();
        onPayFailed();
        showContent();
    }

    public void showProgress(String message) {
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void updateProgress(int percent) {
        if (progressBar != null) {
            // The value comes straight from the presenter's poll.
            progressBar.setProgress(percent);
        }
    }

    @Override
    public void onPaySuccess() {
        // The presenter reports success once, after refreshing the profile.
        ToastUtils.showToast("支付成功～");
        dismissDialogs();
        // The event tag asks subscribers elsewhere to reload the user profile before the screen
        // finishes with RESULT_OK.
        RxBus.get().post("refresh_user_info", true); //刷新用户信息
        setResult(RESULT_OK);
        finish();
    }

    private void dismissDialogs() {
        // Each dialog is dismissed only if it is showing, then the content view is restored, so
        // this is harmless when neither is open.
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        showContent();
    }

    @Override
    public void onPayFailed() {
        // A failure leaves the screen open so the user can choose goods again.
        dismissDialogs();
        ToastUtils.showToast("支付失败，请重试");
    }

    protected void onGoodsClicked(PreOrder.GoodsDetail goodsDetail, long goodsId, View v) {
        showPaymentOptions(goodsDetail);
    }

    protected void showPaymentOptions(PreOrder.GoodsDetail goodsDetail) {
        PreOrder preOrder = getPreOrder();
        // Before the pre-order arrives there are no payment modes to offer, so the tap is ignored.
        if (preOrder == null) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this).setView(R.layout.layout_pay_confirm_dialog).create();
        // setupToolbar returns true here, so the dialog stays cancelable unless a subclass
        // overrides it to return false.
        boolean hasToolbar = setupToolbar();
        if (!hasToolbar) {
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
        }
        alertDialog.show();
        // The views are looked up after show(), once the dialog has installed the layout.
        TextView alipayView = alertDialog.findViewById(R.id.tv_alipay);
        TextView wechatPayView = alertDialog.findViewById(R.id.tv_wechat_h5);
        TextView wechatAppPayView = alertDialog.findViewById(R.id.tv_wechat_app);
        TextView couponView = alertDialog.findViewById(R.id.tv_coupon);
        TextView memoView = alertDialog.findViewById(R.id.tv_memo);
        memoView.setText(preOrder.getPaymodeMemo());
        boolean hasWechatPay = false;
        boolean hasWechatAppPay = false;
        boolean hasAliPay = false;
        boolean hasCoupon = false;
        List<Integer> paymodes = goodsDetail.getAllowPaymode();
        List<PreOrder.Mode> modeList = preOrder.getPaymode();
        // For each mode id the goods allow, the entry with that id in the pre-order's mode list is
        // found, and its type picks the option view, which keeps the Mode as a tag. Example:
        // allowed ids [2, 5] with modes {1 alih5, 2 wxh5, 5 coupon} make only the wechat H5 and
        // coupon options visible. If two matched modes share a type, the later one's tag wins.
        for (Integer mode : paymodes) {
            for (PreOrder.Mode detailMode : modeList) {
                if (mode != detailMode.getId()) {
                    continue;
                }
                if ("alih5".equals(detailMode.getType())) {
                    hasAliPay = true;
                    alipayView.setTag(R.id.tag1, detailMode);
                } else if ("wxh5".equals(detailMode.getType())) {
                    hasWechatPay = true;
                    wechatPayView.setTag(R.id.tag1, detailMode);
                } else if ("coupon".equals(detailMode.getType())) {
                    hasCoupon = true;
                    couponView.setTag(R.id.tag1, detailMode);
                } else if ("wxapp".equals(detailMode.getType())) {
                    hasWechatAppPay = true;
                    wechatAppPayView.setTag(R.id.tag1, detailMode);
                }
            }
        }
        // Only options that matched a mode are made visible and clickable.
        if (hasAliPay) {
            bindPaymentOption(alipayView, goodsDetail, alertDialog);
        }
        if (hasWechatPay) {
            bindPaymentOption(wechatPayView, goodsDetail, alertDialog);
        }
        if (hasCoupon) {
            bindPaymentOption(couponView, goodsDetail, alertDialog);
        }
        if (hasWechatAppPay) {
            bindPaymentOption(wechatAppPayView, goodsDetail, alertDialog);
        }
    }

    protected void bindPaymentOption(TextView wechatPayView, PreOrder.GoodsDetail goodsDetail, AlertDialog alertDialog) {
        // Used for every payment option, not only wechat; the click handler later reads the Mode
        // from this view's tag.
        wechatPayView.setVisibility(View.VISIBLE);
        wechatPayView.setOnClickListener(v -> onPaymentModeClicked(alertDialog, goodsDetail, v));
    }

    private void onPaymentModeClicked(AlertDialog alertDialog, PreOrder.GoodsDetail goodsDetail, View v) {
        alertDialog.dismiss();
        // The tag set in showPaymentOptions supplies the mode id; the resulting order arrives
        // later through showOrder.
        PreOrder.Mode mode = (PreOrder.Mode) v.getTag(R.id.tag1);
        ((PayContract.Presenter) presenter).submitOrder(goodsDetail.getId(), mode.getId());
    }

    protected boolean setupToolbar() {
        // An override that returns false makes the payment options dialog non-cancelable.
        return true;
    }
}
