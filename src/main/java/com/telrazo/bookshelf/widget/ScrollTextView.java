/*
 * Text view that scrolls its own text only when the text is taller than the view, and leaves the
 * drag to its parent otherwise. The scroll range is recomputed after each measure and text change.
 * Each touch-down reads it to decide whether the gesture is cancelled. While the text scrolls, the
 * parent is told not to intercept until the text reaches its top or bottom.
 */
package com.telrazo.bookshelf.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class ScrollTextView extends AppCompatTextView {
    private boolean noScroll = false;
    private int scrollRange;

    public ScrollTextView(Context context) {
        super(context);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateScrollRange();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateScrollRange();
    }

    private void updateScrollRange() {
        Layout layout = getLayout();

        if (layout == null) return;

        int textHeight = layout.getHeight() + getTotalPaddingTop() + getTotalPaddingBottom();
        int viewHeight = getMeasuredHeight();
        // Example: a layout height of 900 plus paddings of 20 and 20 in a 600-high view gives a
        // range of 340. A result of zero or less means the text fits, so any leftover scroll
        // offset is reset.
        int max = textHeight - viewHeight;
        if (max <= 0) {
            scrollTo(0, 0);
        }
        scrollRange = max;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            noScroll = scrollRange <= 0;
        // Once noScroll is set, every later event of the gesture reaches the TextView as a cancel,
        // so it does not act on it.
        if (noScroll) ev.setAction(MotionEvent.ACTION_CANCEL);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle = super.onTouchEvent(event);
        if (!noScroll) getParent().requestDisallowInterceptTouchEvent(true);
        return handle;
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Reaching either end hands the rest of the gesture back to the parent.
        if (t == scrollRange || t == 0) {
            getParent().requestDisallowInterceptTouchEvent(false);
            noScroll = true;
        }
    }
}
