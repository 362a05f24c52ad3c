/*
 * Draws a small 3x3 grid of circles inside the view's padding, filled for the marked cells and
 * outlined for the rest. setIndicator marks the cells of a list of LockPatternView.Cell, and
 * setDefaultIndicator clears every mark; both call invalidate so onDraw repaints from the selected
 * array.
 */
package com.quaranix.valvivel.widget.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.feijinetwork.xiaoshuo.R;

import java.util.List;

/**
 * A small 3x3 preview of a pattern: the dots of the given cells are filled, the others are rings.
 */
public class LockPatternIndicator extends View {

    /**
     * Indexed by a cell's row and column (0 to 2). It records only which cells are in the pattern,
     * not the order they were drawn in.
     */
    private final boolean[][] selected = new boolean[3][3];
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternIndicator(Context context) {
        this(context, null);
    }

    public LockPatternIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The ring outline is one density-independent pixel wide.
        ringPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.lock_pattern_normal));
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(ContextCompat.getColor(context, R.color.lock_pattern_selected));
    }

    /**
     * Shows the given pattern.
     */
    public void setIndicator(List<LockPatternView.Cell> pattern) {
        // Clearing first stops marks from an earlier pattern from carrying over; a cell that
        // appears twice just sets the same flag again.
        clearSelection();
        for (LockPatternView.Cell cell : pattern) {
            selected[cell.row][cell.column] = true;
        }
        invalidate();
    }

    /**
     * Shows no pattern.
     */
    public void setDefaultIndicator() {
        clearSelection();
        invalidate();
    }

    private void clearSelection() {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                selected[row][column] = false;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
        float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
        // With a 300 px wide and tall view and no padding, each cell is 100 px and every circle
        // has a 30 px radius.
        float radius = Math.min(cellWidth, cellHeight) * 0.3f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float cx = getPaddingLeft() + column * cellWidth + cellWidth / 2f;
                float cy = getPaddingTop() + row * cellHeight + cellHeight / 2f;
                canvas.drawCircle(cx, cy, radius, selected[row][column] ? dotPaint : ringPaint);
            }
        }
    }
}
