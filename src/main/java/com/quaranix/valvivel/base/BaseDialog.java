/*
 * Base dialog that styles its window before creation, then inflates getLayoutId and calls
 * initViews. Subclasses adjust the window through adjustLayoutParams, getSoftInputMode and
 * isCancelable. By default the keyboard resizes the window, and neither back nor an outside touch
 * cancels the dialog.
 */
package com.quaranix.valvivel.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.feijinetwork.xiaoshuo.R;

public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.Theme_Light_NoTitle_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupWindow();
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Runs last, after the layout is set, so view lookups succeed.
        initViews();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected void setupWindow() {
        Window window = getWindow();
        if (window == null || window.getWindowManager() == null) {
            return;
        }
        window.setAttributes(adjustLayoutParams(window.getAttributes()));
        int softInputMode = getSoftInputMode();
        // A value of 0 or below leaves the window's current mode; the default ADJUST_RESIZE is
        // applied.
        if (softInputMode > 0) {
            window.setSoftInputMode(softInputMode);
        }
        // Returning true leaves the Dialog's own cancel settings untouched rather than switching
        // them on.
        if (!isCancelable()) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    protected WindowManager.LayoutParams adjustLayoutParams(WindowManager.LayoutParams lp) {
        return lp;
    }

    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    protected boolean isCancelable() {
        return false;
    }

}
