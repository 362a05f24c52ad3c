/*
 * Fills and clears the four views of the material row holder: icon, title, memo text and download
 * button.
 */
package com.quaranix.valvivel.home.ad.detail;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaranix.valvivel.widget.RoundImageView;

public class XAdDetailActivity$VHMaterial_ViewBinding implements Unbinder {
  private XAdDetailActivity.VHMaterial target;

  public XAdDetailActivity$VHMaterial_ViewBinding(XAdDetailActivity.VHMaterial target,
      View source) {
    this.target = target;

    // Views are looked up by id under the row's root and cast to the field types; the button is
    // read as a TextView, so any TextView subclass in the layout satisfies it. A missing id
    // throws.
    target.mIcon = Utils.findRequiredViewAsType(source, com.feijinetwork.xiaoshuo.R.id.icon, "field 'mIcon'", RoundImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, com.feijinetwork.xiaoshuo.R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvMomo = Utils.findRequiredViewAsType(source, com.feijinetwork.xiaoshuo.R.id.tv_momo, "field 'mTvMomo'", TextView.class);
    target.mBtDownload = Utils.findRequiredViewAsType(source, com.feijinetwork.xiaoshuo.R.id.bt_download, "field 'mBtDownload'", TextView.class);
  }

  @Override
  public void unbind() {
    XAdDetailActivity.VHMaterial target = this.target;
    // Unbinding twice throws, because target is cleared before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mTvTitle = null;
    target.mTvMomo = null;
    target.mBtDownload = null;
  }
}
