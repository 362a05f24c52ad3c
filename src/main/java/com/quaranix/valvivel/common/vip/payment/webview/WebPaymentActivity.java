/*
 * Loads a payment page in a WebView and passes payment-app links to the system instead of loading
 * them. The URL arrives as an intent extra, is read in setupExtras and is loaded in loadData with
 * a Referer header built from its scheme and host. Page callbacks switch between a loading
 * placeholder and the content view. Once a payment-app link has been opened, goPay makes the
 * screen remind the user on return and finish with a result when going back.
 */
package com.quaranix.valvivel.common.vip.payment.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.base.BaseActivity;
import com.quaranix.valvivel.contract.PaymentContract;
import com.quaranix.valvivel.utils.DebugUtils;
import com.quaranix.valvivel.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class WebPaymentActivity extends BaseActivity implements PaymentContract.View {
    /**
     * Read from the pay_url extra; stays null when the intent carries none.
     */
    private String payUrl;

    @BindView(R.id.webView)
    WebView webView;
    /**
     * Set once a payment-app link has been handed off and never reset, so it changes the back and
     * resume handling for the rest of the screen's life.
     */
    private boolean goPay;

    public static void start(Activity activity, String payUrl) {
        Intent intent = new Intent(activity, WebPaymentActivity.class);
        intent.putExtra("pay_url", payUrl);
        // Request code 4 identifies this screen's result in the caller's onActivityResult.
        activity.startActivityForResult(intent, 4);
    }

    @Override
    protected PaymentContract.Presenter createPresenter() {
        return new WebPaymentPresenter();
    }

    @Override
    protected void setupExtras() {
        final Intent intent = getIntent();
        if (intent != null) {
            payUrl = intent.getStringExtra("pay_url");
        }
    }

    @Override
    protected void initViews() {
        // Binding first ensures webView is assigned before any of the settings below touch it.
        ButterKnife.bind(this);
        super.initViews();
        // setWebContentsDebuggingEnabled needs API 19, and it is switched on only for debug
        // builds.
        if (Build.VERSION.SDK_INT >= 19) {
            if (DebugUtils.isDebug())
                WebView.setWebContentsDebuggingEnabled(true);
        }
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load fetch from the network instead of reusing a cached page.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(true);
        }

        // MIXED_CONTENT_NEVER_ALLOW blocks http resources inside an https page.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.setWebChromeClient(new WebChromeClient());
        if (getToolbar() != null) {
            getToolbar().setTitle("支付");
        }
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The client is installed before loadUrl so the first page load already reports to the
        // callbacks below.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The loading placeholder is shown for every navigation, including handed-off ones
                // that never reach onPageFinished.
                setLoading(true);
                Timber.tag("WebPaymentActivity").d("shouldOverrideUrlLoading() called with: view = [" + view + "], newUrl = [" + url + "]");
                // Payment app schemes are handed to the system instead of being loaded in the WebView.
                if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("alipay://")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    goPay = true;
                    // Returning true stops the WebView from trying to load the payment-app link
                    // itself.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(final WebView webView, final String url, final Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                setLoading(true);
                Timber.tag("WebPaymentActivity").d("onPageStarted() called with: url = [" + url + "], favicon = [" + bitmap + "]");
            }

            @Override
            public void onPageFinished(final WebView webView, final String url) {
                super.onPageFinished(webView, url);
                setLoading(false);
                Timber.tag("WebPaymentActivity").d("onPageFinished() called with: url = [" + url + "]");
            }

            @Override
            public void onReceivedError(final WebView webView, final WebResourceRequest webRequest, final WebResourceError error) {
                super.onReceivedError(webView, webRequest, error);
                Timber.tag("WebPaymentActivity").d("onReceivedError() called with: request = [" + webRequest + "], error = [" + error + "]");
                // Hides the placeholder so an error does not leave the loading text on screen.
                setLoading(false);
            }
        });
        Map<String, String> extraHeaders = new HashMap<>();
        // Send the scheme and host of the payment URL as the Referer header.
        Pattern pattern = Pattern.compile("((http|https)://[^/]+/)");
        // payUrl must be non-null here, since Pattern.matcher throws a NullPointerException on
        // null input.
        Matcher matcher = pattern.matcher(payUrl);
        if (matcher.find()) {
            Timber.tag("WebPaymentActivity").d("referer:%s", matcher.group(1));
            extraHeaders.put("Referer", matcher.group(1));
        }
        webView.loadUrl(payUrl, extraHeaders);
        setLoading(true);
    }

    /**
     * true shows a waiting message through showEmpty; false switches to the content view.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            showEmpty("加载中...（时间可能较长，请耐心等待。）");
        } else {
            showContent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pausing and clearing child views before destroy releases the WebView after the activity
        // has been torn down.
        this.webView.onPause();
        this.webView.removeAllViews();
        this.webView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs when the user comes back from the payment app, reminding them to press back once
        // they have paid.
        if (goPay) {
            ToastUtils.showToast("如果已支付，请点击返回");
        }
    }

    @Override
    protected boolean onBackNavigation() {
        // Toolbar navigation follows the same path as the hardware back key, and returning true
        // marks it as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (goPay) {
            final Intent intent = new Intent();
            intent.putExtra("on_go_pay", goPay);
            // Result code 5 with on_go_pay set to true tells the caller that a payment app was
            // opened; without a hand-off, normal back handling sets no result.
            setResult(5, intent);
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_web;
    }
}
