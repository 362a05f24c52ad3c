/*
 * ButterKnife binding for XRecommendFragment. After the base binding has run, the constructor
 * looks up the two required views in the inflated layout and assigns them to the fragment's
 * fields. unbind clears them again before the base class releases its own bindings.
 */
package com.quaranix.valvivel.home.recommend;

import android.view.View;

import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.material.appbar.AppBarLayout;
import com.quaranix.valvivel.base.BaseTabFragment_ViewBinding;
import com.quaranix.valvivel.widget.SearchPlaceholderView;

public class XRecommendFragment_ViewBinding extends BaseTabFragment_ViewBinding {
    private XRecommendFragment fragment;

    public XRecommendFragment_ViewBinding(XRecommendFragment fragment, View source) {
        super(fragment, source);
        this.fragment = fragment;

        // If the id is not in the layout, or the view has the wrong type, findRequiredViewAsType
        // throws an exception that names the field.
        fragment.searchPlaceholderView = Utils.findRequiredViewAsType(source, R.id.search_placeholder_view, "field 'searchPlaceholderView'", SearchPlaceholderView.class);
        fragment.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    }

    @Override
    public void unbind() {
        XRecommendFragment fragment = this.fragment;
        // The reference is nulled before the fields are cleared, so a second unbind call throws
        // instead of clearing twice.
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
        this.fragment = null;

        fragment.searchPlaceholderView = null;
        fragment.appBarLayout = null;

        // The base unbind runs last, after this class has cleared its own fields.
        super.unbind();
    }
}
