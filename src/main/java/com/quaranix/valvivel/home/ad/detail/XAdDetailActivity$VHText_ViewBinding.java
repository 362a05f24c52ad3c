/*
 * Fills and clears the single text view of the text row holder in the ad detail list.
 */
package com.quaranix.valvivel.home.ad.detail;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

public class XAdDetailActivity$VHText_ViewBinding implements Unbinder {
  private XAdDetailActivity.VHText target;

  public XAdDetailActivity$VHText_ViewBinding(XAdDetailActivity.VHText target, View source) {
    this.target = target;

    // Throws if the inflated row has no tv_text view or if that view is not a TextView.
    target.mTvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'mTvText'", TextView.class);
  }

  @Override
  public void unbind() {
    XAdDetailActivity.VHText target = this.target;
    // Unbinding twice throws, because the first call sets target to null before clearing the
    // field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvText = null;
  }
}
