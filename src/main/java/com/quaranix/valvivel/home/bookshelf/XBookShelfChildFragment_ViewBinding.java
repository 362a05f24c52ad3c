/*
 * Binds and releases the four views that XBookShelfChildFragment uses. The constructor finds each
 * id in the root view and assigns it to the matching field. unbind nulls them so the fragment
 * holds no views after teardown.
 */
package com.quaranix.valvivel.home.bookshelf;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

public class XBookShelfChildFragment_ViewBinding implements Unbinder {
    private XBookShelfChildFragment target;

    public XBookShelfChildFragment_ViewBinding(XBookShelfChildFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
        // another type.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.tvIntro = Utils.findRequiredViewAsType(source, R.id.tv_intro, "field 'tvIntro'", TextView.class);
        target.clEmptyContainer = Utils.findRequiredViewAsType(source, R.id.cl_empty_container, "field 'clEmptyContainer'", ConstraintLayout.class);
        target.tvToAddBook = Utils.findRequiredViewAsType(source, R.id.tv_to_add_book, "field 'tvToAddBook'", TextView.class);
    }

    @Override
    public void unbind() {
        XBookShelfChildFragment target = this.target;
        // A second unbind throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.tvIntro = null;
        target.clEmptyContainer = null;
        target.tvToAddBook = null;
    }
}
