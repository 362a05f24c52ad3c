/*
 * Binds the loading header's progress bar into an XChatActivity.HeaderViewHolder and clears it
 * again on unbind, which may run only once.
 */
package com.quaranix.valvivel.chat;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

public class XChatActivity$HeaderViewHolder_ViewBinding implements Unbinder {
  private XChatActivity.HeaderViewHolder target;

  public XChatActivity$HeaderViewHolder_ViewBinding(XChatActivity.HeaderViewHolder target,
      View source) {
    this.target = target;

    // Throws if the layout has no pb_loading view or if that view is not a ProgressBar.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    XChatActivity.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
  }
}
