/*
 * RecyclerView that draws its children zoomed and panned through a canvas transform, with pinch,
 * drag and double-tap gestures and a tap callback. Touch events pass first through
 * dispatchTouchEvent, which tracks taps for the click listener. They then reach onTouchEvent,
 * which feeds the scale and gesture detectors and pans the content once it is zoomed in. The scale
 * and translation fields are shared by the pinch listener, the drag code and a ValueAnimator, and
 * dispatchDraw applies them on every frame. Zoom handling stays off until setEnableScale(true),
 * and turning it off animates back to the default scale.
 */
package com.telrazo.bookshelf.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public class ZoomRecyclerView extends RecyclerView {

    ScaleGestureDetector scaleDetector;
    GestureDetectorCompat gestureDetector;
    /**
     * Pointer whose movement drives panning; it is reset to INVALID_POINTER_ID on up or cancel.
     */
    int activePointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * focusX and focusY hold the pivot of the last pinch or double tap in view coordinates, and
     * animateScale reuses them. lastX and lastY are the previous drag position, set to -1 after up
     * or cancel.
     */
    float focusX, focusY, lastX, lastY;
    float downX, downY;

    /**
     * Current zoom factor; pinches clamp it between minScale 0.5 and maxScale 2.
     */
    float scale;
    float maxScale, minScale, defaultScale;
    float translateX, translateY;
    /**
     * Most negative allowed offset, the view size minus the scaled size; for example, a width of
     * 1000 at scale 2 gives -1000.
     */
    float minTranslateX, minTranslateY;
    /**
     * Read from the measure specs before the parent measures, so these hold the offered size.
     */
    float viewWidth, viewHeight;

    ValueAnimator scaleAnimator;
    int animDuration;
    /**
     * True while the scale animator runs and also during a pinch; drag panning is skipped while it
     * is set.
     */
    boolean isAnimating = false;
    /**
     * Set on each touch-down and cleared once the pointer moves farther than the touch slop. If it
     * is still set at touch-up, the gesture counts as a tap.
     */
    boolean tapPending;
    boolean scaleEnabled = false;
    /**
     * Double-tap zoom runs only while this is true.
     */
    boolean gestureEnabled = false;

    ZoomClickListener clickListener;

    public interface ZoomClickListener{
        void onZoomClick(float downX, float downY);
    }

    public void setZoomRecyclerViewClickEvent(ZoomClickListener listener){
        clickListener = listener;
    }

    public ZoomRecyclerView(Context context) {
        super(context);
        initView(null);
    }

    public ZoomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ZoomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    /**
     * Scale starts at defaultScale 1 with no offset, and the animator is created on first use.
     */
    private void initView(AttributeSet attrs) {
        scaleDetector = new ScaleGestureDetector(getContext(), new ZoomScaleListener());
        gestureDetector = new GestureDetectorCompat(getContext(), new ZoomGestureListener());
        maxScale = 2f;
        minScale = 0.5f;
        defaultScale = 1f;
        scale = defaultScale;
        animDuration = 300;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        viewWidth = MeasureSpec.getSize(widthSpec);
        viewHeight = MeasureSpec.getSize(heightSpec);

        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Reports a click at the down position on the up event if tapPending is still set. tapPending
     * is cleared once a move goes beyond the touch slop.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d("ZoomRecyclerView", "dispatchTouchEvent: " + ev.getAction());
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int index = ev.getActionIndex();
            float x = ev.getX(index);
            float y = ev.getY(index);
            downX = x;
            downY = y;
            tapPending = true;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && tapPending
                && (Math.abs(downX - ev.getX()) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                || Math.abs(downY - ev.getY()) > ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
            tapPending = false;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && tapPending) {
            if (clickListener != null) {
                // These are the touch-down coordinates in view space, not adjusted for zoom or
                // pan.
                clickListener.onZoomClick(downX, downY);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With zoom disabled, touches go straight to the normal RecyclerView scrolling and the
        // detectors see nothing.
        if (!scaleEnabled) return super.onTouchEvent(ev);
        boolean handled = scaleDetector.onTouchEvent(ev);
        // The gesture detector is called before the OR, so it sees every event even when the scale
        // detector handled it.
        if (gestureEnabled) handled = gestureDetector.onTouchEvent(ev) || handled;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                final int pointerIndex = ev.getActionIndex();
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);

                // Remember where we started (for dragging)
                lastX = x;
                lastY = y;
                // Save the ID of this pointer (for dragging)
                activePointerId = ev.getPointerId(0);
                Log.d("ZoomRecyclerView", "onTouchEvent: Down:x:" + downX + "-y:" + downY);
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                float x;
                float y;
                try {
                    // If looking up the active pointer throws, the catch branch repeats the same
                    // steps with the first pointer's coordinates.
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    x = ev.getX(pointerIndex);
                    y = ev.getY(pointerIndex);
                    Log.d("ZoomRecyclerView", "onTouchEvent: pointer:x:" + x + "-y:" + y);
                    if (tapPending
                            && (Math.abs(downX - x) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                            || Math.abs(downY - y) > ViewConfiguration.get(getContext()).getScaledTouchSlop()))
                        tapPending = false;

                    if (tapPending) break; // Only move the content if this is not just a tap
                    // Panning applies only when zoomed in and not during an animation or pinch.
                    // Example: a width of 1000 at scale 2 limits translateX to between -1000 and
                    // 0, so a drag of +50 at translateX 0 stays at 0.
                    if (!isAnimating && scale > 1f) {
                        float dx = x - lastX;
                        float dy = y - lastY;

                        float[] clamped = clampTranslation(translateX + dx, translateY + dy);
                        setTranslation(clamped[0], clamped[1]);
                    }
                    invalidate();

                    // Remember this touch position for the next touch move event
                    lastX = x;
                    lastY = y;
                } catch (Exception e) {
                    x = ev.getX();
                    y = ev.getY();
                    Log.d("ZoomRecyclerView", "onTouchEvent:x:" + x + "-y:" + y);
                    if (tapPending
                            && (Math.abs(downX - x) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                            || Math.abs(downY - y) > ViewConfiguration.get(getContext()).getScaledTouchSlop()))
                        tapPending = false;
                    if (tapPending) break; // Only move the content if this is not just a tap
                    // A lastX of -1 marks a position cleared by up or cancel, so the first move
                    // after it only records a position.
                    if (!isAnimating && scale > 1f && lastX != -1) {
                        float dx = x - lastX;
                        float dy = y - lastY;
                        float[] clamped = clampTranslation(translateX + dx, translateY + dy);
                        setTranslation(clamped[0], clamped[1]);
                    }
                    invalidate();
                    // Remember this touch position for the next touch move event
                    lastX = x;
                    lastY = y;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Clearing the pointer and the last position ends the drag.
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                lastX = -1;
                lastY = -1;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                lastX = -1;
                lastY = -1;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = ev.getActionIndex();
                final int pointerId = ev.getPointerId(pointerIndex);

                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        // RecyclerView still gets every event, so list scrolling and zoom can happen in the same
        // gesture.
        return super.onTouchEvent(ev) || handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // The offset is applied to the canvas; scaling then pivots at the shifted
        // top-left.
        canvas.translate(translateX, translateY);
        // A child point p is drawn at translate + scale*p; for example, scale 2 with translateX
        // -400 draws content x 400 at -400 + 800 = 400.
        canvas.scale(scale, scale);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    private void setTranslation(float x, float y) {
        translateX = x;
        translateY = y;
    }

    private float[] clampTranslation(float x, float y) {
        // At scale 1 or below, the offset is returned unchanged.
        if (scale <= 1f) return new float[]{x, y};

        // Keeps the content's left edge from moving right of the view and its right edge from
        // moving left of the view's right edge.
        if (x > 0) {
            x = 0;
        } else if (x < minTranslateX) {
            x = minTranslateX;
        }


        if (y > 0) {
            y = 0;
        } else if (y < minTranslateY) {
            y = minTranslateY;
        }

        return new float[]{x, y};
    }

    private void animateScale(float start, float end) {
        if (scaleAnimator == null) initAnimator();
        // A request made while an animation runs is dropped, not queued.
        if (scaleAnimator.isRunning()) return;

        // Bounds are computed for the target scale, so drags after the animation use the new size.
        minTranslateX = viewWidth - viewWidth * end;
        minTranslateY = viewHeight - viewHeight * end;


        float translateStartX = translateX;
        float translateStartY = translateY;

        float incScaleDiff = end - start;
        // The offset shifts by the focus times the scale change. From scale 1 to 2 with focusX 400
        // and translateX 0, the target is -400, and content x 400 is then drawn at -400 + 2*400 =
        // 400.
        float translateTargetX = translateStartX - (focusX * incScaleDiff);
        float translateTargetY = translateStartY - (focusY * incScaleDiff);

        float[] targetTranslation = clampTranslation(translateTargetX, translateTargetY);
        translateTargetX = targetTranslation[0];
        translateTargetY = targetTranslation[1];

        // The update listener reads these three values back by the same names on each frame.
        PropertyValuesHolder scalePropertyValuesHolder = PropertyValuesHolder.ofFloat("scale", start, end);
        PropertyValuesHolder translateXValuesHolder = PropertyValuesHolder.ofFloat("tranX", translateStartX, translateTargetX);
        PropertyValuesHolder translateYValuesHolder = PropertyValuesHolder.ofFloat("tranY", translateStartY, translateTargetY);

        scaleAnimator.setValues(scalePropertyValuesHolder, translateXValuesHolder, translateYValuesHolder);
        scaleAnimator.setDuration(animDuration);
        scaleAnimator.start();
    }

    private void initAnimator() {
        // One animator is reused for every zoom. Its listeners copy the animated values into the
        // fields, redraw, and keep isAnimating set for the length of the run.
        scaleAnimator = new ValueAnimator();
        scaleAnimator.setInterpolator(new DecelerateInterpolator());
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue("scale");
                setTranslation((float) animation.getAnimatedValue("tranX"), (float) animation.getAnimatedValue("tranY"));
                invalidate();
            }
        });
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimating = false;
            }
        });
    }

    /**
     * Returns early when nothing changes; disabling while zoomed animates back to defaultScale
     * around the last stored focus point.
     */
    public void setEnableScale(boolean enable) {
        if (scaleEnabled == enable) return;
        scaleEnabled = enable;
        if (!scaleEnabled && scale != defaultScale) animateScale(scale, defaultScale);
    }


    /**
     * Pinch handling: scales live with each detector step and returns to the default scale when
     * the pinch ends at or below it.
     */
    private class ZoomScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float origScale = scale;
            // Example: scale 1 with a factor of 1.5 gives 1.5, while a factor of 3 gives 3, which
            // is clamped to 2.
            scale *= detector.getScaleFactor();
            scale = Math.max(minScale, Math.min(scale, maxScale));

            minTranslateX = viewWidth - viewWidth * scale;
            minTranslateY = viewHeight - viewHeight * scale;

            focusX = detector.getFocusX();
            focusY = detector.getFocusY();

            // Moves the offset by the focus times the scale change: at focusX 200, going from 1 to
            // 1.5 lowers translateX by 100.
            float diffX = focusX * (origScale - scale);
            float diffY = focusY * (origScale - scale);

            setTranslation(translateX + diffX, translateY + diffY);
            // Marking the pinch as animating keeps the drag code from panning at the same time.
            isAnimating = true;
            invalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (scale <= defaultScale) {
                float translateX = ZoomRecyclerView.this.translateX;
                float translateY = ZoomRecyclerView.this.translateY;
                // This focus is the point that makes the return animation end at offset 0.
                // Example: scale 0.5 and translateX 100 give focusX 200 and a target of 100 -
                // 200*(1 - 0.5) = 0.
                focusX = -translateX / (scale - 1);
                focusY = -translateY / (scale - 1);
                // At scale exactly 1 with a zero offset the division is 0/0, and the resulting NaN
                // becomes 0.
                focusX = Float.isNaN(focusX) ? 0 : focusX;
                focusY = Float.isNaN(focusY) ? 0 : focusY;
                animateScale(scale, defaultScale);
            }
            isAnimating = false;
        }


    }

    /**
     * Double-tap zoom; it receives events only while gestureEnabled is true.
     */
    private class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Toggles between the default scale and maxScale. Zooming in pivots at the tap, and
         * zooming out pivots at the point that brings the offset back to 0, as onScaleEnd does.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float start = scale;
            float end;
            if (scale == defaultScale) {
                end = maxScale;
                focusX = e.getX();
                focusY = e.getY();
            } else {
                end = defaultScale;
                focusX = scale == 1f ? e.getX() : -translateX / (scale - 1);
                focusY = scale == 1f ? e.getY() : -translateY / (scale - 1);
            }
            animateScale(start, end);
            return super.onDoubleTap(e);
        }
    }
}
