package com.telrazo.bookshelf.utils.theme;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.telrazo.bookshelf.R;

public class DialogUtils {

    /**
     * Gives a shown dialog's buttons the app's accent colour. Call it after show(), when the
     * buttons exist.
     */
    public static void applyTheme(AlertDialog dialog) {
        int accent = ContextCompat.getColor(dialog.getContext(), R.color.colorAccent);
        int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int w : which) {
            Button button = dialog.getButton(w);
            if (button != null) {
                button.setTextColor(accent);
            }
        }
    }
}
