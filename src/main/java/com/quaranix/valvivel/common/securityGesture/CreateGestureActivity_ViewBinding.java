/*
 * Connects the gesture-creation screen's views to the activity's fields and sends reset-button
 * clicks to resetLockPattern. The constructor runs every lookup and the listener setup at once,
 * and unbind undoes them exactly one time by nulling the fields and detaching the click listener.
 */
package com.quaranix.valvivel.common.securityGesture;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.widget.lockpattern.widget.LockPatternIndicator;
import com.quaranix.valvivel.widget.lockpattern.widget.LockPatternView;

public class CreateGestureActivity_ViewBinding implements Unbinder {
  private CreateGestureActivity target;

  private View resetBtnView;

  public CreateGestureActivity_ViewBinding(final CreateGestureActivity target, View source) {
    this.target = target;

    View view;
    target.lockPatternIndicator = Utils.findRequiredViewAsType(source, R.id.lockPatterIndicator, "field 'lockPatternIndicator'", LockPatternIndicator.class);
    target.lockPatternView = Utils.findRequiredViewAsType(source, R.id.lockPatternView, "field 'lockPatternView'", LockPatternView.class);
    // The reset view is looked up untyped first because it serves both as the resetBtn field and
    // as the click source.
    view = Utils.findRequiredView(source, R.id.resetBtn, "field 'resetBtn' and method 'resetLockPattern'");
    target.resetBtn = Utils.castView(view, R.id.resetBtn, "field 'resetBtn'", TextView.class);
    // Kept here so unbind can still reach the view after target.resetBtn is nulled.
    resetBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resetLockPattern();
      }
    });
    target.messageTv = Utils.findRequiredViewAsType(source, R.id.messageTv, "field 'messageTv'", TextView.class);
  }

  @Override
  public void unbind() {
    CreateGestureActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lockPatternIndicator = null;
    target.lockPatternView = null;
    target.resetBtn = null;
    target.messageTv = null;

    // Detaching the listener drops the anonymous class's hold on the activity.
    resetBtnView.setOnClickListener(null);
    resetBtnView = null;
  }
}
