/*
 * A touch-driven 3x3 grid: onTouchEvent passes each touch point through findCell and addCell,
 * which extend pattern and selected together, and onDraw paints the lines and dots from that state
 * in the colour of displayMode. The listener gets onPatternStart on ACTION_DOWN and a copy of the
 * cells on ACTION_UP, but only if the stroke hit at least one dot. cellWidth and cellHeight are
 * set in onSizeChanged and used by both hit testing and drawing. Callers then recolour the result
 * through setPattern, or clear it now or later through clearPattern and postClearPatternRunnable.
 */
package com.quaranix.valvivel.widget.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.feijinetwork.xiaoshuo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A 3x3 grid of dots that the user joins with one stroke. The stroke is reported as the ordered
 * list of cells it passed; a cell is used at most once, and a cell lying straight between two
 * joined cells is taken in as well.
 */
public class LockPatternView extends View {

    public enum DisplayMode {
        /** Nothing chosen: all dots in their plain colour. */
        DEFAULT,
        /** The chosen dots in the selected colour. */
        NORMAL,
        /** The chosen dots in the error colour. */
        ERROR
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternComplete(List<Cell> pattern);
    }

    /**
     * One dot of the grid, by row and column (0 to 2).
     */
    public static final class Cell {
        /**
         * Each grid position has one shared instance, so Cell.of always returns the same object
         * for the same position. A row or column outside 0 to 2 throws
         * ArrayIndexOutOfBoundsException.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        /** 0 to 8, row by row. */
        public int getIndex() {
            // For example, row 2, column 1 gives 2 * 3 + 1 = 7.
            return row * 3 + column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    /**
     * pattern holds the cells in drawing order, and selected mirrors which cells it contains so
     * membership checks are direct. addCell and clearPattern always update both.
     */
    private final List<Cell> pattern = new ArrayList<>(9);
    private final boolean[][] selected = new boolean[3][3];
    private DisplayMode displayMode = DisplayMode.DEFAULT;
    private OnPatternListener listener;
    private boolean inProgress;
    /**
     * The last finger position, the loose end of the line drawn while a stroke is in progress.
     */
    private float touchX = -1;
    private float touchY = -1;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int normalColor;
    private final int selectedColor;
    private final int errorColor;

    private float cellWidth;
    private float cellHeight;

    /**
     * Keeping one Runnable instance lets removeCallbacks find and cancel the delayed clear that
     * was posted earlier.
     */
    private final Runnable clearPatternRunnable = this::clearPattern;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalColor = ContextCompat.getColor(context, R.color.lock_pattern_normal);
        selectedColor = ContextCompat.getColor(context, R.color.lock_pattern_selected);
        errorColor = ContextCompat.getColor(context, R.color.lock_pattern_error);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the current pattern in the given mode; DEFAULT also clears it.
     */
    public void setPattern(DisplayMode mode) {
        if (mode == DisplayMode.DEFAULT) {
            clearPattern();
            return;
        }
        displayMode = mode;
        invalidate();
    }

    public List<Cell> getPattern() {
        // The list is a copy, so the list handed to the listener is not emptied when the view is
        // cleared later.
        return Collections.unmodifiableList(new ArrayList<>(pattern));
    }

    public void clearPattern() {
        // Cancels any delayed clear that is still pending, so it cannot fire later and wipe a new
        // pattern.
        removeCallbacks(clearPatternRunnable);
        pattern.clear();
        for (boolean[] row : selected) {
            Arrays.fill(row, false);
        }
        displayMode = DisplayMode.DEFAULT;
        inProgress = false;
        invalidate();
    }

    /**
     * Clears the pattern after the given delay, unless a new stroke starts first.
     */
    public void postClearPatternRunnable(long delayMillis) {
        removeCallbacks(clearPatternRunnable);
        postDelayed(clearPatternRunnable, delayMillis);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Square: the smaller side decides.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // If one measured side is 0, the other side is used instead of collapsing the view to 0 by
        // 0.
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, w = 330 with 15 px padding on each side gives a cell width of 100.
        cellWidth = (w - getPaddingLeft() - getPaddingRight()) / 3f;
        cellHeight = (h - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth + cellWidth / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight + cellHeight / 2f;
    }

    private float hitRadius() {
        // This radius is slightly larger than the 0.3 ring radius used in onDraw, so a touch just
        // outside a ring still hits it. With 100 px cells it is 35 px.
        return Math.min(cellWidth, cellHeight) * 0.35f;
    }

    private Cell findCell(float x, float y) {
        float radius = hitRadius();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                // Comparing squared distances avoids a square root. Because 0.35 is less than half
                // a cell, two hit circles never overlap, so at most one cell can match.
                if (dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        if (!pattern.isEmpty()) {
            // A dot lying straight between the last one and this one is joined first.
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // Only an even step in both directions has a dot halfway. From (0,0) to (2,2) the
            // middle is (1,1), and from (0,0) to (0,2) it is (0,1). From (0,0) to (1,2) the step
            // is odd, so nothing is added. A middle dot that is already in the pattern is not
            // added a second time.
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                int middleRow = last.row + dRow / 2;
                int middleColumn = last.column + dColumn / 2;
                if (!selected[middleRow][middleColumn]) {
                    selected[middleRow][middleColumn] = true;
                    pattern.add(Cell.of(middleRow, middleColumn));
                }
            }
        }
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
    }

    private void detectAndAddHit(float x, float y) {
        Cell cell = findCell(x, y);
        // Dots that are already in the pattern are ignored, so each cell appears at most once and
        // the list never exceeds 9 cells.
        if (cell != null && !selected[cell.row][cell.column]) {
            addCell(cell);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke wipes the previous pattern and any pending delayed clear before it
                // records anything.
                clearPattern();
                inProgress = true;
                displayMode = DisplayMode.NORMAL;
                if (listener != null) {
                    listener.onPatternStart();
                }
                detectAndAddHit(x, y);
                touchX = x;
                touchY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    // One MOVE event can batch several points. Checking the historical ones
                    // catches dots that a fast finger crossed between two deliveries.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    detectAndAddHit(x, y);
                    touchX = x;
                    touchY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    detectAndAddHit(x, y);
                    inProgress = false;
                    invalidate();
                    // A stroke that hit no dot is cleared without calling onPatternComplete, even
                    // though onPatternStart has already been called.
                    if (pattern.isEmpty()) {
                        clearPattern();
                    } else if (listener != null) {
                        listener.onPatternComplete(getPattern());
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is discarded without any listener call.
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // NORMAL and ERROR both colour the chosen dots and lines; DEFAULT shows none, because it
        // comes with an empty pattern.
        int activeColor = displayMode == DisplayMode.ERROR ? errorColor : selectedColor;
        float ringRadius = Math.min(cellWidth, cellHeight) * 0.3f;
        // With 100 px cells the ring radius is 30, an unselected dot is 10.5 and a selected dot is
        // 16.8.
        float dotRadius = ringRadius * 0.35f;

        if (!pattern.isEmpty()) {
            linePaint.setColor(activeColor);
            Cell previous = null;
            for (Cell cell : pattern) {
                if (previous != null) {
                    canvas.drawLine(centerX(previous.column), centerY(previous.row),
                            centerX(cell.column), centerY(cell.row), linePaint);
                }
                previous = cell;
            }
            // The loose line to the finger is drawn only while the stroke is in progress, so it
            // disappears on ACTION_UP.
            if (inProgress && previous != null) {
                canvas.drawLine(centerX(previous.column), centerY(previous.row), touchX, touchY, linePaint);
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean on = selected[row][column];
                int color = on ? activeColor : normalColor;
                ringPaint.setColor(color);
                dotPaint.setColor(color);
                canvas.drawCircle(centerX(column), centerY(row), ringRadius, ringPaint);
                canvas.drawCircle(centerX(column), centerY(row), on ? dotRadius * 1.6f : dotRadius, dotPaint);
            }
        }
    }
}
