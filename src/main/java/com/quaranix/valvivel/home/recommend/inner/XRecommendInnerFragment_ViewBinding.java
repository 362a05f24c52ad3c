/*
 * Looks up the fragment's four views by id in the given root view and assigns them to its fields,
 * then clears those fields on unbind. findRequiredViewAsType throws when a view is missing.
 */
package com.quaranix.valvivel.home.recommend.inner;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.widget.QMUILoadingView;

public class XRecommendInnerFragment_ViewBinding implements Unbinder {
  /**
   * Held only from construction until unbind, which sets it to null.
   */
  private XRecommendInnerFragment target;

  public XRecommendInnerFragment_ViewBinding(XRecommendInnerFragment target, View source) {
    this.target = target;

    target.intro = Utils.findRequiredViewAsType(source, R.id.tv_intro, "field 'intro'", TextView.class);
    target.mKindRecycler = Utils.findRequiredViewAsType(source, R.id.rv_kind_list, "field 'mKindRecycler'", RecyclerView.class);
    target.mKindLayout = Utils.findRequiredViewAsType(source, R.id.kind_layout, "field 'mKindLayout'", FrameLayout.class);
    target.mKindLoadingView = Utils.findRequiredViewAsType(source, R.id.kind_loading_view, "field 'mKindLoadingView'", QMUILoadingView.class);
  }

  @Override
  public void unbind() {
    XRecommendInnerFragment target = this.target;
    // A second unbind finds target already null and throws, so bindings are cleared at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.intro = null;
    target.mKindRecycler = null;
    target.mKindLayout = null;
    target.mKindLoadingView = null;
  }
}
