/*
 * Binds the gesture-login screen's lock pattern view, message text and forget-gesture button into
 * the activity, and sends that button's clicks to forgetGesturePasswrod. The binding holds the
 * activity until unbind, which clears the fields and the listener.
 */
package com.quaranix.valvivel.common.securityGesture;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.widget.lockpattern.widget.LockPatternView;

public class GestureLoginActivity_ViewBinding implements Unbinder {
  private GestureLoginActivity target;

  private View forgetGestureBtnView;

  public GestureLoginActivity_ViewBinding(final GestureLoginActivity target, View source) {
    this.target = target;

    View view;
    target.lockPatternView = Utils.findRequiredViewAsType(source, R.id.lockPatternView, "field 'lockPatternView'", LockPatternView.class);
    target.messageTv = Utils.findRequiredViewAsType(source, R.id.messageTv, "field 'messageTv'", TextView.class);
    // The lookup message names both the field and the click method, so a missing view reports both
    // uses.
    view = Utils.findRequiredView(source, R.id.forgetGestureBtn, "field 'forgetGestureBtn' and method 'forgetGesturePasswrod'");
    target.forgetGestureBtn = Utils.castView(view, R.id.forgetGestureBtn, "field 'forgetGestureBtn'", TextView.class);
    // Held separately so the listener can be removed even after the activity's field is cleared.
    forgetGestureBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forgetGesturePasswrod();
      }
    });
  }

  @Override
  public void unbind() {
    GestureLoginActivity target = this.target;
    // Clearing this.target first makes any later unbind call fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lockPatternView = null;
    target.messageTv = null;
    target.forgetGestureBtn = null;

    forgetGestureBtnView.setOnClickListener(null);
    forgetGestureBtnView = null;
  }
}
