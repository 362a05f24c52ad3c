/*
 * A text view whose background is a GradientDrawable built from layout attributes: fill color,
 * stroke color and width, and either one shared corner radius or four separate ones. The
 * constructor copies the attributes into fields, and onDraw rebuilds the background from them and
 * sets it. setSolidColor changes the fill and invalidates, so the next draw uses the new fill.
 */
package com.quaranix.valvivel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.telrazo.bookshelf.R;

public class RoundTextView extends AppCompatTextView {

    private int solidColor;

    private int strokeColor;

    private int strokeWidth;

    private int cornerRadius;

    private float cornerRadiusTopLeft;

    private float cornerRadiusTopRight;

    private float cornerRadiusBottomLeft;

    private float cornerRadiusBottomRight;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        int indexCount = a.getIndexCount();
        // Only attributes actually set in the layout are visited, so any that are absent keep the
        // field default of zero.
        for (int i = 0; i < indexCount; i++) {
            int index = a.getIndex(i);
            switch (index) {
                case 0:
                    cornerRadiusBottomLeft = a.getDimensionPixelOffset(index, 0);
                    break;
                case 1:
                    cornerRadiusTopLeft = a.getDimensionPixelOffset(index, 0);
                    break;
                case 2:
                    cornerRadius = a.getDimensionPixelOffset(index, 0);
                    break;
                case 3:
                    cornerRadiusBottomRight = a.getDimensionPixelOffset(index, 0);
                    break;
                case 4:
                    cornerRadiusTopRight = a.getDimension(index, 0);
                    break;
                case 5:
                    solidColor = a.getColor(index, 0xFFFFFF);
                    break;
                case 6:
                    strokeColor = a.getColor(index, 0xFFFFFFFF);
                    break;
                case 7:
                    strokeWidth = a.getDimensionPixelOffset(index, 0);
                    break;
                default:
                    break;
            }
        }
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        GradientDrawable gradientDrawable = new GradientDrawable();
        // A positive shared radius wins over the per-corner values; otherwise the four are used
        // even if all are zero, which gives square corners.
        if (cornerRadius > 0) {
            gradientDrawable.setCornerRadius(cornerRadius);
        } else {
            // GradientDrawable expects x/y pairs in the order top-left, top-right, bottom-right,
            // bottom-left.
            float[] radiusArrays = new float[]{
                    cornerRadiusTopLeft, cornerRadiusTopLeft,
                    cornerRadiusTopRight, cornerRadiusTopRight,
                    cornerRadiusBottomRight, cornerRadiusBottomRight,
                    cornerRadiusBottomLeft, cornerRadiusBottomLeft};
            gradientDrawable.setCornerRadii(radiusArrays);
        }
        // Each draw creates a fresh drawable, so changed fields show up on the next draw without
        // further bookkeeping.
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        gradientDrawable.setColor(solidColor);
        setBackground(gradientDrawable);
    }

    /**
     * Takes a resolved color int; invalidate leads to onDraw, which rebuilds the background with
     * the new fill.
     */
    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
        invalidate();
    }

}
