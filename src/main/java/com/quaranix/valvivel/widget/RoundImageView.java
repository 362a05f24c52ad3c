/*
 * An image view that clips its drawing to a rounded rectangle whose corner radii come from layout
 * attributes. The constructor reads one shared radius and four per-corner values, onLayout records
 * the size, and onDraw builds a path from both before drawing.
 */
package com.quaranix.valvivel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.telrazo.bookshelf.R;

public class RoundImageView extends AppCompatImageView {
    private float[] cornerRadii;

    float viewWidth;
    float viewHeight;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyleAttr, defStyleAttr);
            float radius = a.hasValue(2) ? a.getDimensionPixelSize(2, 0) : 0.0F;
            float rTR = a.hasValue(3) ? a.getDimensionPixelSize(3, 0) : 0.0F;
            float rTL = a.hasValue(4) ? a.getDimensionPixelSize(4, 0) : 0.0F;
            float rBR = a.hasValue(0) ? a.getDimensionPixelSize(0, 0) : 0.0F;
            float rBL = a.hasValue(1) ? a.getDimensionPixelSize(1, 0) : 0.0F;
            // A corner left at zero falls back to the shared radius: with radius 8 and only rTL
            // set to 4, three corners get 8 and rTL keeps 4.
            rTR = rTR == 0.0F ? radius : rTR;
            rTL = rTL == 0.0F ? radius : rTL;
            rBR = rBR == 0.0F ? radius : rBR;
            rBL = rBL == 0.0F ? radius : rBL;
            // addRoundRect takes an x and a y radius per corner, so each value appears twice.
            this.cornerRadii = new float[]{rTR, rTR, rTL, rTL, rBR, rBR, rBL, rBL};
            a.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping is skipped when no attributes were given (cornerRadii stays null), when the
        // width is below 10 px, or when the height is 10 px or less.
        if (cornerRadii != null && viewWidth >= 10.0f && viewHeight > 10.0f) {
            // make a Path
            Path p = new Path();
            RectF rect = new RectF(0, 0, viewWidth, viewHeight);
            p.addRoundRect(rect, cornerRadii, Path.Direction.CW);
            canvas.clipPath(p);

            // draw the image
            super.onDraw(canvas);
        }
        super.onDraw(canvas);
    }

}
