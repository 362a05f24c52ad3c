package com.quaranix.valvivel.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's content for the soft keyboard opening and closing. The keyboard counts as
 * open when it covers more than a quarter of the content's height.
 */
public class KeyboardObserver {

    public interface Listener {
        /**
         * @param opened      whether the keyboard is now open
         * @param extraHeight the height it covers in px, 0 when closed
         */
        void onKeyboardStateChanged(boolean opened, int extraHeight);
    }

    private final View content;
    private Listener listener;
    private boolean opened;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            content.getWindowVisibleDisplayFrame(visible);
            int rootHeight = content.getRootView().getHeight();
            int covered = rootHeight - visible.bottom;
            boolean nowOpened = rootHeight > 0 && covered > rootHeight / 4;
            if (nowOpened != opened) {
                opened = nowOpened;
                if (listener != null) {
                    listener.onKeyboardStateChanged(opened, opened ? covered : 0);
                }
            }
        }
    };

    public static KeyboardObserver with(Activity activity) {
        return new KeyboardObserver(activity.findViewById(android.R.id.content));
    }

    private KeyboardObserver(View content) {
        this.content = content;
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Only changes are reported, not the state at the time of the call.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
