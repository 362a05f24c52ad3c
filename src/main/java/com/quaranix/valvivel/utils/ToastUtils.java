package com.quaranix.valvivel.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.telrazo.bookshelf.help.AppContext;

public class ToastUtils {

    public static void showToast(String string) {
        // Null or empty text shows no toast and is not passed on.
        if (TextUtils.isEmpty(string)) return;

        b.a.a_2.a(string, new Object[0]);
        Toast.makeText(AppContext.context, string, Toast.LENGTH_SHORT).show();
    }
}
