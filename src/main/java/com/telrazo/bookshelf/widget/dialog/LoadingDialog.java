/*
 * Shows a non-cancellable dialog holding a 48 dp square loading spinner on a transparent window,
 * so only the spinner appears over the screen. The constructor is private, so create is the only
 * way to get one, and the caller must show and dismiss it.
 */
package com.telrazo.bookshelf.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaranix.valvivel.utils.ResourceUtils;
import com.quaranix.valvivel.widget.QMUILoadingView;

/**
 * A small spinner over the screen while something loads; the back key does not close it.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Activity activity) {
        super(activity);
        // Neither the back key nor a tap outside closes it, so code must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        int size = ResourceUtils.dpToPx(activity, 48);
        FrameLayout content = new FrameLayout(activity);
        content.addView(new QMUILoadingView(activity), new FrameLayout.LayoutParams(size, size));
        setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getWindow() != null) {
            // The transparent background removes the dialog's own frame behind the spinner.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Builds the dialog without showing it.
     */
    public static LoadingDialog create(Activity activity) {
        return new LoadingDialog(activity);
    }
}
