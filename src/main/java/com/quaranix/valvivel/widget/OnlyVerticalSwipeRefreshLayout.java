/*
 * Keeps a swipe-to-refresh container from taking over gestures that move sideways. On down it
 * records the x position and clears horizontalDrag. Once a move drifts horizontally past the
 * system touch slop, the flag stays set and each later event of that gesture returns false without
 * reaching the parent logic, leaving the events to the child views.
 */
package com.quaranix.valvivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class OnlyVerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    private boolean horizontalDrag;
    private int touchSlop;
    private float downX;

    public OnlyVerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = MotionEvent.obtain(ev).getX();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float diffX = Math.abs(ev.getX() - downX);

                if (horizontalDrag || diffX > touchSlop) {
                    horizontalDrag = true;
                    return false;
                }
                break;
            default:
                break;
        }


        return super.onInterceptTouchEvent(ev);
    }
}
