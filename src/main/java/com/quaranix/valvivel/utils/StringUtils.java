package com.quaranix.valvivel.utils;

import android.text.TextUtils;

public class StringUtils {

    /**
     * True for null or length 0. Whitespace-only strings are not empty.
     */
    public static boolean isEmpty(CharSequence str){
        return TextUtils.isEmpty(str);
    }
}
