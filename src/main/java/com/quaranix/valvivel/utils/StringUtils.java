package com.quaranix.valvivel.utils;

import android.text.TextUtils;

public class StringUtils {

    /**
     * True for null or length 0. Whitespace-only strings are not empty.
     */
    public static boolean isEmpty(CharSequence str){
        return TextUtils.isEmpty(str);
    }

    /**
     * True for null, length 0, or only whitespace (ideographic spaces included).
     */
    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (!Character.isWhitespace(c) && c != '\u3000' && c != '\u00A0') {
                return false;
            }
        }
        return true;
    }

    /**
     * A book introduction as one flowing line: every run of whitespace, line breaks and
     * ideographic spaces becomes one space, and the ends are trimmed. Null gives "".
     */
    public static String formatIntroduce(String introduce) {
        if (introduce == null) {
            return "";
        }
        return introduce.replaceAll("[\\s\\u3000\\u00A0]+", " ").trim();
    }
}
