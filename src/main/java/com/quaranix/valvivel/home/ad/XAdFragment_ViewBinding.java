/*
 * Binds and unbinds the three views of XAdFragment's layout, in ButterKnife's binding pattern.
 */
package com.quaranix.valvivel.home.ad;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.material.tabs.TabLayout;
import com.quaranix.valvivel.widget.SearchPlaceholderView;

public class XAdFragment_ViewBinding implements Unbinder {
  private XAdFragment target;

  public XAdFragment_ViewBinding(XAdFragment target, View source) {
    this.target = target;

    // Each lookup searches source for the id and casts the view to the field's type;
    // findRequiredViewAsType throws when the view is missing, and the quoted text names the field
    // in that error.
    target.mSearchPlaceholderView = Utils.findRequiredViewAsType(source, R.id.search_placeholder_view, "field 'mSearchPlaceholderView'", SearchPlaceholderView.class);
    target.mTabTlIndicator = Utils.findRequiredViewAsType(source, R.id.tab_tl_indicator, "field 'mTabTlIndicator'", TabLayout.class);
    target.mTabVp = Utils.findRequiredViewAsType(source, R.id.tab_vp, "field 'mTabVp'", ViewPager.class);
  }

  @Override
  public void unbind() {
    XAdFragment target = this.target;
    // A second unbind throws, since target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the views.
    target.mSearchPlaceholderView = null;
    target.mTabTlIndicator = null;
    target.mTabVp = null;
  }
}
