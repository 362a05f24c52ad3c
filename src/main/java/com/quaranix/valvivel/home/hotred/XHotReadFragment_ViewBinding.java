/*
 * Links XHotReadFragment's search bar and app bar fields to their views under the given root,
 * after the base binding sets the shared tab fields, and clears them on unbind. A missing view or
 * a view of another type fails with an error naming the field.
 */
package com.quaranix.valvivel.home.hotred;

import android.view.View;

import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.material.appbar.AppBarLayout;
import com.quaranix.valvivel.base.BaseTabFragment_ViewBinding;
import com.quaranix.valvivel.widget.SearchPlaceholderView;

public class XHotReadFragment_ViewBinding extends BaseTabFragment_ViewBinding {
    private XHotReadFragment target;

    public XHotReadFragment_ViewBinding(XHotReadFragment target, View source) {
        super(target, source);
        this.target = target;

        target.searchPlaceholderView = Utils.findRequiredViewAsType(source, R.id.search_placeholder_view, "field 'searchPlaceholderView'", SearchPlaceholderView.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    }

    @Override
    public void unbind() {
        XHotReadFragment target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.searchPlaceholderView = null;
        target.appBarLayout = null;
        // This class's own fields are cleared first, then the base class clears the shared ones.
        super.unbind();
    }
}
