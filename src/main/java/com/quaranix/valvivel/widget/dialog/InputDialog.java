/*
 * Builder gathers the settings, and build hands itself to the private constructor. The constructor
 * creates the EditText, wraps it in a padded FrameLayout and creates the AlertDialog around it.
 * The confirm listener is read only when the positive button is pressed, so it can be set before
 * or after show. A context must be set before build, because the constructor uses it for the views
 * and for density.
 */
package com.quaranix.valvivel.widget.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog with one text field: a title, the current value, a hint, a length cap and an optional
 * input type. "确定" hands the typed text to the confirm listener; "取消" only closes it.
 */
public class InputDialog {

    public interface OnConfirmListener {
        void onConfirm(String input);
    }

    private final AlertDialog dialog;
    private final EditText editText;
    private OnConfirmListener onConfirmListener;

    private InputDialog(Builder builder) {
        Context context = builder.context;
        editText = new EditText(context);
        editText.setHint(builder.hint);
        // A maxLength of 0 or less means no cap. setFilters replaces the EditText's existing
        // filters rather than adding to them.
        if (builder.maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(builder.maxLength)});
        }
        // 0 leaves the EditText's default input type.
        if (builder.inputType != 0) {
            editText.setInputType(builder.inputType);
        }
        editText.setSingleLine(true);
        // The current value is shown with the cursor at its end; a value longer than the cap is
        // cut by the filter.
        editText.setText(builder.content);
        // A null content leaves the field empty, so the cursor goes to 0.
        editText.setSelection(editText.getText().length());

        // 20dp at the sides, 10dp on top and none at the bottom. At density 3 that is 60px and
        // 30px; the int cast drops any fraction.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        FrameLayout container = new FrameLayout(context);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(editText, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // The negative button has no listener, so it only dismisses; the positive button dismisses
        // too after calling confirm.
        dialog = new AlertDialog.Builder(context)
                .setTitle(builder.title)
                .setView(container)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> confirm())
                .create();
    }

    private void confirm() {
        if (onConfirmListener != null) {
            // The text is passed as typed: untrimmed and possibly empty.
            onConfirmListener.onConfirm(editText.getText().toString());
        }
    }

    public InputDialog show() {
        dialog.show();
        return this;
    }

    /**
     * Returns this, so it can be chained with show.
     */
    public InputDialog setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
        return this;
    }

    public static class Builder {
        private Context context;
        private String title;
        private String content;
        private String hint;
        /**
         * 0 by default, which means no cap.
         */
        private int maxLength;
        private int inputType;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder hint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder maxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public Builder inputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        /**
         * Each call creates a new dialog with its own views.
         */
        public InputDialog build() {
            return new InputDialog(this);
        }
    }
}
