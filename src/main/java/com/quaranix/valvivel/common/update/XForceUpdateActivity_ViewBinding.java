/*
 * Connects XForceUpdateActivity's layout to its fields and to its retry tap. The constructor looks
 * up tv_version, tv_memo, progress, tv_progress and states_root into the activity's fields. It
 * forwards clicks on states_root to the activity's no-argument onClick. unbind clears those fields
 * and the click listener, and may run only once.
 */
package com.quaranix.valvivel.common.update;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

public class XForceUpdateActivity_ViewBinding implements Unbinder {
  private XForceUpdateActivity target;

  private View statesRootView;

  public XForceUpdateActivity_ViewBinding(final XForceUpdateActivity target, View source) {
    this.target = target;

    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvVersion'", TextView.class);
    target.mTvMemo = Utils.findRequiredViewAsType(source, R.id.tv_memo, "field 'mTvMemo'", TextView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
    target.mTvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'mTvProgress'", TextView.class);
    // states_root is looked up once and used both as the mStatesRoot field, after a cast to
    // FrameLayout, and as the click source.
    View statesRootView = Utils.findRequiredView(source, R.id.states_root, "field 'mStatesRoot' and method 'onClick'");
    target.mStatesRoot = Utils.castView(statesRootView, R.id.states_root, "field 'mStatesRoot'", FrameLayout.class);
    this.statesRootView = statesRootView;
    // Debounced clicks reach onClick, which ignores taps unless a download failure has armed
    // retry.
    statesRootView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    XForceUpdateActivity target = this.target;
    // target doubles as the bound flag, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvVersion = null;
    target.mTvMemo = null;
    target.mProgress = null;
    target.mTvProgress = null;
    target.mStatesRoot = null;

    statesRootView.setOnClickListener(null);
    statesRootView = null;
  }
}
