/*
 * Holds a layout resource and four padding values as a guide component, inflating the layout on
 * request and returning the paddings exactly as given to the constructor.
 */
package com.telrazo.bookshelf.a;

import android.view.LayoutInflater;
import android.view.View;

import com.reader.guideview.GuideComponent;

public class GuideItem implements GuideComponent {

    private int layoutId, paddingLeft, paddingTop, paddingRight, paddingBottom;

    public GuideItem(int layoutId, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.layoutId = layoutId;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        // Inflated with no parent, so each call builds a new view and the root's layout_*
        // attributes are not applied against any container.
        return inflater.inflate(layoutId, null);
    }

    @Override
    public int getPaddingLeft() {
        return paddingLeft;
    }

    @Override
    public int getPaddingTop() {
        return paddingTop;
    }

    @Override
    public int getPaddingRight() {
        return paddingRight;
    }

    @Override
    public int getPaddingBottom() {
        return paddingBottom;
    }
}
