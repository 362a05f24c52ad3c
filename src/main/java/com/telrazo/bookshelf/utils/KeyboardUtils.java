/*
 * Hides and shows the soft keyboard for a given view through InputMethodManager, and reads the
 * screen height from an activity's display. Both keyboard calls do nothing when given a null view.
 */
package com.telrazo.bookshelf.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.telrazo.bookshelf.MApplication;

public class KeyboardUtils {

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(View view) {
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED; the view only
        // supplies its window token.
        InputMethodManager imm = (InputMethodManager) MApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 打开键盘
     */
    public static void showKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The view takes focus first because showSoftInput acts on the view that currently
                // has input focus.
                view.requestFocus();
                imm.showSoftInput(view, 0);
            }
        }
    }

    /*
     * 获取屏幕高度
     */
    public static int getScreenHeight(Activity activity){
        // Unlike DisplayUtils, this reads the activity's own display rather than the application
        // resources.
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
}
