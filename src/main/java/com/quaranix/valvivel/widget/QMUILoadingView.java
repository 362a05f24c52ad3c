/*
 * Draws twelve round-capped spokes whose alpha rises from dim to full. A ValueAnimator steps an
 * integer through 0..11, and the whole drawing is rotated by that many spoke steps. The animator
 * is created on first start, started on attach or when shown, and cancelled on detach or when
 * hidden. The size is fixed at 32dp by default, can be changed with setSize, and ignores the
 * parent's constraints.
 */
package com.quaranix.valvivel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A spinning loading indicator: twelve spokes of fading grey that step round once a second while
 * the view is attached and visible.
 */
public class QMUILoadingView extends View {

    private static final int LINE_COUNT = 12;
    /**
     * 360 / 12 gives 30 degrees between spokes.
     */
    private static final int DEGREE_PER_LINE = 360 / LINE_COUNT;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size;
    private int paintColor = Color.GRAY;
    private int animateValue;
    private ValueAnimator animator;

    public QMUILoadingView(Context context) {
        this(context, null);
    }

    public QMUILoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rounded to the nearest px; at density 2.75 this is 88 + 0.5 = 88.5, stored as 88.
        size = (int) (32 * context.getResources().getDisplayMetrics().density + 0.5f);
        paint.setColor(paintColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The indicator's width and height in px.
     */
    public void setSize(int size) {
        this.size = size;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view is always size by size, even when the parent
        // offers less.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layer holds all the rotations and translations; restoreToCount undoes them together.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        // At size 96 each spoke is 8px wide and 16px long.
        float width = size / 12f;
        float height = size / 6f;
        paint.setStrokeWidth(width);
        // Turning by whole spoke steps makes the wheel jump 30° at a time instead of turning
        // smoothly.
        canvas.rotate(animateValue * DEGREE_PER_LINE, size / 2f, size / 2f);
        canvas.translate(size / 2f, size / 2f);
        for (int i = 0; i < LINE_COUNT; i++) {
            canvas.rotate(DEGREE_PER_LINE);
            // Alpha rises from 21 for i = 0 (255 × 1/12 = 21.25) to 255 for i = 11.
            paint.setAlpha((int) (255f * (i + 1) / LINE_COUNT));
            // Moves out to the rim, inset by half the stroke so the round cap stays inside, and
            // draws the spoke inward. It then moves back to the centre so the next rotate turns
            // about the centre.
            canvas.translate(0, -size / 2f + width / 2f);
            canvas.drawLine(0, 0, 0, height, paint);
            canvas.translate(0, size / 2f - width / 2f);
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A change to anything other than visible, or a call while detached, stops the animation.
        if (visibility == VISIBLE && isAttachedToWindow()) {
            start();
        } else {
            stop();
        }
    }

    private void start() {
        if (animator == null) {
            // Runs 0 to 11 in 1000 ms, linear and repeating, so each step lasts about 1/12 s.
            animator = ValueAnimator.ofInt(0, LINE_COUNT - 1);
            animator.addUpdateListener(animation -> {
                animateValue = (int) animation.getAnimatedValue();
                invalidate();
            });
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
        }
        // The isStarted check keeps the animation from restarting at 0 when both attach and
        // visibility changes call start.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    private void stop() {
        if (animator != null) {
            // cancel keeps the animator for reuse and leaves animateValue at its last step, so the
            // wheel holds that angle until it starts again.
            animator.cancel();
        }
    }
}
