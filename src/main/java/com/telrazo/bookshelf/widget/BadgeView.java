/*
 * Shows a short white label, such as a count, on a rounded background that setHighlight turns red
 * or grey. The constructor sets the look once, in dp and sp scaled by display density;
 * setHighlight only recolors the drawable the view already uses.
 */
package com.telrazo.bookshelf.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A small rounded count, such as the number of new chapters on a shelf cover. Highlighted it is
 * red, otherwise grey.
 */
public class BadgeView extends AppCompatTextView {

    private static final int HIGHLIGHT_COLOR = Color.parseColor("#F44336");
    private static final int NORMAL_COLOR = Color.parseColor("#9E9E9E");

    /**
     * Kept as a field so setHighlight recolors the same drawable set as background.
     */
    private final GradientDrawable background = new GradientDrawable();

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Example: at density 2 the corner radius is 18px, the minimum width 36px and the side
        // padding 8px.
        background.setCornerRadius(9 * density);
        background.setColor(NORMAL_COLOR);
        setBackground(background);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setMinWidth((int) (18 * density));
        int padding = (int) (4 * density);
        setPadding(padding, 0, padding, 0);
    }

    public void setHighlight(boolean highlight) {
        background.setColor(highlight ? HIGHLIGHT_COLOR : NORMAL_COLOR);
        // Redraws with the new color.
        invalidate();
    }
}
