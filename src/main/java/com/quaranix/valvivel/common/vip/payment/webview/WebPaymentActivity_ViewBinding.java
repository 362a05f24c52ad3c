/*
 * Assigns and clears the single WebView field of a WebPaymentActivity, failing at construction
 * when the layout has no view with that id.
 */
package com.quaranix.valvivel.common.vip.payment.webview;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

public class WebPaymentActivity_ViewBinding implements Unbinder {
    private WebPaymentActivity target;

    /**
     * The lookup requires a view with that id of type WebView, and it throws instead of leaving
     * the field null.
     */
    public WebPaymentActivity_ViewBinding(WebPaymentActivity webPaymentActivity, View view) {
        this.target = webPaymentActivity;
        webPaymentActivity.webView = Utils.findRequiredViewAsType(view, R.id.webView, "field 'webView'", WebView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        WebPaymentActivity webPaymentActivity = this.target;
        if (webPaymentActivity != null) {
            // Clearing target here is what makes a second unbind call reach the exception.
            this.target = null;
            webPaymentActivity.webView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
