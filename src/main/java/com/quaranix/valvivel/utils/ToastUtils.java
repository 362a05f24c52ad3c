/*
 * Logs a non-empty message and shows it as a short toast on the shared application context; null
 * or empty text is ignored.
 */
package com.quaranix.valvivel.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.telrazo.bookshelf.help.AppContext;

import timber.log.Timber;

public class ToastUtils {

    public static void showToast(String string) {
        if (TextUtils.isEmpty(string)) return;

        Timber.d(string, new Object[0]);
        Toast.makeText(AppContext.context, string, Toast.LENGTH_SHORT).show();
    }
}
