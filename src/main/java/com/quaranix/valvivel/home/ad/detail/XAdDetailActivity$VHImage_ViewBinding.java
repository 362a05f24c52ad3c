/*
 * Fills and clears the single image view of the image row holder in the ad detail list.
 */
package com.quaranix.valvivel.home.ad.detail;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

public class XAdDetailActivity$VHImage_ViewBinding implements Unbinder {
  private XAdDetailActivity.VHImage target;

  public XAdDetailActivity$VHImage_ViewBinding(XAdDetailActivity.VHImage target, View source) {
    this.target = target;

    // Throws if the inflated row has no iv_image view or if that view is not an ImageView.
    target.mIvImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'mIvImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    XAdDetailActivity.VHImage target = this.target;
    // Unbinding twice throws, because the first call sets target to null before clearing the
    // field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvImage = null;
  }
}
