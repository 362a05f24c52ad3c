/*
 * Wires UpdateDialog's views and clicks. The constructor looks up iv_close, tv_content and tv_tips
 * into the dialog's fields. It also sends clicks on iv_close and bt_submit to
 * UpdateDialog.onClick, which branches on the view id. unbind reverses this once, clearing the
 * fields and both click listeners.
 */
package com.quaranix.valvivel.common.update;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

public class UpdateDialog_ViewBinding implements Unbinder {
  private UpdateDialog target;

  private View closeView;
  private View submitView;

  public UpdateDialog_ViewBinding(final UpdateDialog target, View source) {
    this.target = target;

    // findRequiredView fails with the given description when the id is absent from source, so the
    // layout must contain every id looked up here.
    View closeView = Utils.findRequiredView(source, R.id.iv_close, "field 'mIvClose' and method 'onClick'");
    target.mIvClose = Utils.castView(closeView, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    this.closeView = closeView;
    // The debouncing listener filters rapid repeat clicks before forwarding the view to the
    // dialog.
    closeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    target.mTvTps = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTvTps'", TextView.class);
    View submitView = Utils.findRequiredView(source, R.id.bt_submit, "method 'onClick'");
    this.submitView = submitView;
    submitView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UpdateDialog target = this.target;
    // target also serves as the bound flag; it is cleared on the first unbind, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvClose = null;
    target.mTvContent = null;
    target.mTvTps = null;

    closeView.setOnClickListener(null);
    closeView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
