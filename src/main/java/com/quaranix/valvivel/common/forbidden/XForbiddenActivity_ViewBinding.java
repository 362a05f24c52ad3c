/*
 * Binds XForbiddenActivity's submit button and status text from the root view and routes submit
 * clicks to the activity's onClick through a debouncing listener. The button is kept in submitView
 * so unbind can detach its listener; unbind also clears both fields and the target.
 */
package com.quaranix.valvivel.common.forbidden;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

public class XForbiddenActivity_ViewBinding implements Unbinder {
  private XForbiddenActivity target;

  private View submitView;

  public XForbiddenActivity_ViewBinding(final XForbiddenActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bt_submit, "field 'mBtSubmit' and method 'onClick'");
    target.mBtSubmit = Utils.castView(view, R.id.bt_submit, "field 'mBtSubmit'", TextView.class);
    submitView = view;
    // Repeated clicks are ignored until the listener's reset runs on a later main-thread pass, so
    // a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mTvStatus'", TextView.class);
  }

  @Override
  public void unbind() {
    XForbiddenActivity target = this.target;
    // Calling unbind twice throws, since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtSubmit = null;
    target.mTvStatus = null;

    // Clearing the listener drops the anonymous listener's reference to target along with the
    // view.
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
