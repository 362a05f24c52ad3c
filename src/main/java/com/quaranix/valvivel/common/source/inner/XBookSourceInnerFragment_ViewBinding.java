/*
 * Binds the fragment's scroll-to-top ImageView from the inflated layout and clears it again on
 * unbind. Because the target is set to null after the first unbind, a second call throws.
 */
package com.quaranix.valvivel.common.source.inner;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

public class XBookSourceInnerFragment_ViewBinding implements Unbinder {
  private XBookSourceInnerFragment target;

  public XBookSourceInnerFragment_ViewBinding(XBookSourceInnerFragment target, View source) {
    this.target = target;

    // Binding fails at once if the layout has no iv_to_top view of type ImageView.
    target.ivToTop = Utils.findRequiredViewAsType(source, R.id.iv_to_top, "field 'ivToTop'", ImageView.class);
  }

  @Override
  public void unbind() {
    XBookSourceInnerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivToTop = null;
  }
}
