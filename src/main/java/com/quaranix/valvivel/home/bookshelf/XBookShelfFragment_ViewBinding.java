/*
 * Binds the three views XBookShelfFragment adds on top of its tab base. The superclass constructor
 * binds the base fields first, then this class finds the card, search placeholder and app bar by
 * id. unbind nulls these three before handing over to the base unbind, and it throws if called
 * twice.
 */
package com.quaranix.valvivel.home.bookshelf;

import android.view.View;

import androidx.cardview.widget.CardView;

import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.material.appbar.AppBarLayout;
import com.quaranix.valvivel.base.BaseTabFragment_ViewBinding;
import com.quaranix.valvivel.widget.SearchPlaceholderView;

public class XBookShelfFragment_ViewBinding extends BaseTabFragment_ViewBinding {
    private XBookShelfFragment target;

    public XBookShelfFragment_ViewBinding(XBookShelfFragment target, View source) {
        // Base view fields are bound before this class's own.
        super(target, source);

        this.target = target;

        target.cardView = Utils.findRequiredViewAsType(source, R.id.cardView, "field 'cardView'", CardView.class);
        target.searchPlaceholderView = Utils.findRequiredViewAsType(source, R.id.search_placeholder_view, "field 'searchPlaceholderView'", SearchPlaceholderView.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    }

    @Override
    public void unbind() {
        XBookShelfFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cardView = null;
        target.searchPlaceholderView = null;
        target.appBarLayout = null;

        // Base bindings are released last, after this class's fields are cleared.
        super.unbind();
    }
}
