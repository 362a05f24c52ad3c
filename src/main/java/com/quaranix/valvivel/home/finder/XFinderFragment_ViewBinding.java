/*
 * Links XFinderFragment's search bar and app bar fields to their views under the given root, after
 * the base binding has set the shared tab fields, and clears them again on unbind. Each lookup
 * fails with an error naming the field if the view is missing or has another type.
 */
package com.quaranix.valvivel.home.finder;

import android.view.View;

import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.material.appbar.AppBarLayout;
import com.quaranix.valvivel.base.BaseTabFragment_ViewBinding;
import com.quaranix.valvivel.widget.SearchPlaceholderView;

public class XFinderFragment_ViewBinding extends BaseTabFragment_ViewBinding {
    private XFinderFragment target;

    public XFinderFragment_ViewBinding(XFinderFragment target, View source) {
        super(target, source);
        this.target = target;

        target.mSearchPlaceholderView = Utils.findRequiredViewAsType(source, R.id.search_placeholder_view, "field 'mSearchPlaceholderView'", SearchPlaceholderView.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    }

    @Override
    public void unbind() {
        XFinderFragment target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mSearchPlaceholderView = null;
        target.appBarLayout = null;

        // This class's own fields are cleared before the base fields.
        super.unbind();
    }
}
