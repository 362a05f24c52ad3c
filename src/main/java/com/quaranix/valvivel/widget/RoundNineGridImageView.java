/*
 * An image view rounded through its outline rather than by clipping a path in onDraw. When
 * attributes are present it reads a radius, turns on clipToOutline and installs a provider that
 * reports a rounded rectangle covering the whole view.
 */
package com.quaranix.valvivel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

import com.telrazo.bookshelf.R;

public class RoundNineGridImageView extends AppCompatImageView {
    public RoundNineGridImageView(Context context) {
        this(context, null);
    }

    public RoundNineGridImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundNineGridImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        // Clears the will-not-draw flag so this view's onDraw runs.
        setWillNotDraw(false);
        float smallRadius = 0F;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyleAttr, defStyleAttr);
            float bottomLeftRadius = 0F, bottomRightRadius = 0F, topLeftRadius = 0F, topRightRadius = 0F;
            // The branches form an else-if chain, so only the first attribute present in the order
            // 2, 3, 4, 0, 1 is read; with both 2 and 3 set, only 2 is read.
            if (a.hasValue(2)) {
                float dmax = a.getDimensionPixelSize(2, 0);
                smallRadius = dmax;
            } else if (a.hasValue(3)) {
                float dmax = a.getDimensionPixelSize(3, 0);
                topLeftRadius = dmax;
            } else if (a.hasValue(4)) {
                float dmax = a.getDimensionPixelSize(4, 0);
                topRightRadius = dmax;
            } else if (a.hasValue(0)) {
                float dmax = a.getDimensionPixelSize(0, 0);
                bottomRightRadius = dmax;
            } else if (a.hasValue(1)) {
                float dmax = a.getDimensionPixelSize(1, 0);
                bottomLeftRadius = dmax;
            }
            a.recycle();
            setClipToOutline(true);

            // only the uniform radius is applied to the outline
            final float radius = smallRadius;
            // Width and height are read each time the outline is requested, not fixed at
            // construction.
            ViewOutlineProvider vop = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            };
            this.setOutlineProvider(vop);
        }
    }
}
