package com.telrazo.bookshelf.widget.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lines between the cells of a grid: the horizontal divider under each row and the vertical one
 * after each column, and with the border on also above the first row and before the first column
 * (so the last row and column get their closing line too). Each divider's thickness is its
 * drawable's intrinsic height (horizontal) or width (vertical), at least 1px.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable horizontalDivider;
    private Drawable verticalDivider;
    private boolean showBorder;

    /**
     * The lines come from setDividers, so the context is not kept.
     */
    public GridDividerDecoration(Context context) {
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public void setDividers(Drawable horizontal, Drawable vertical) {
        this.horizontalDivider = horizontal;
        this.verticalDivider = vertical;
    }

    private int horizontalSize() {
        return horizontalDivider == null ? 0 : Math.max(horizontalDivider.getIntrinsicHeight(), 1);
    }

    private int verticalSize() {
        return verticalDivider == null ? 0 : Math.max(verticalDivider.getIntrinsicWidth(), 1);
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spans = spanCount(parent);
        int column = position % spans;
        int h = horizontalSize();
        int v = verticalSize();
        // Every cell takes the line below and after it; the border adds the line above the first
        // row and before the first column. The last column takes its closing line only with the
        // border.
        outRect.top = showBorder && position < spans ? h : 0;
        outRect.left = showBorder && column == 0 ? v : 0;
        outRect.bottom = h;
        outRect.right = column < spans - 1 || showBorder ? v : 0;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Rect bounds = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The cell with the space getItemOffsets gave it; each line fills its part of that
            // space, the horizontal ones across the whole width so the crossings are filled.
            parent.getDecoratedBoundsWithMargins(child, bounds);
            if (horizontalDivider != null) {
                if (bounds.bottom > child.getBottom()) {
                    horizontalDivider.setBounds(bounds.left, child.getBottom(), bounds.right, bounds.bottom);
                    horizontalDivider.draw(c);
                }
                if (bounds.top < child.getTop()) {
                    horizontalDivider.setBounds(bounds.left, bounds.top, bounds.right, child.getTop());
                    horizontalDivider.draw(c);
                }
            }
            if (verticalDivider != null) {
                if (bounds.right > child.getRight()) {
                    verticalDivider.setBounds(child.getRight(), bounds.top, bounds.right, bounds.bottom);
                    verticalDivider.draw(c);
                }
                if (bounds.left < child.getLeft()) {
                    verticalDivider.setBounds(bounds.left, bounds.top, child.getLeft(), bounds.bottom);
                    verticalDivider.draw(c);
                }
            }
        }
    }
}
