/*
 * Wires each view of one chat row to a field of an XChatActivity.ChatViewHolder and clears those
 * fields again. The constructor looks up eleven views in the row's root by id and casts each to
 * its widget type, and unbind later nulls the same eleven fields. Calls must run in that order,
 * with unbind called at most once per binding, because the binding keeps the holder only until
 * unbind clears it.
 */
package com.quaranix.valvivel.chat;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

public class XChatActivity$ChatViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private XChatActivity.ChatViewHolder target;

  public XChatActivity$ChatViewHolder_ViewBinding(XChatActivity.ChatViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the quoted field if the id is missing from
    // the row layout or the view has a different type. A layout change therefore fails here rather
    // than leaving a null field to fail later.
    target.mTvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'mTvTips'", TextView.class);
    target.mIvLeftAvatar = Utils.findRequiredViewAsType(source, R.id.ivLeftAvatar, "field 'mIvLeftAvatar'", ImageView.class);
    target.mTvLeftChat = Utils.findRequiredViewAsType(source, R.id.tvLeftChat, "field 'mTvLeftChat'", TextView.class);
    target.mIvLeftChat = Utils.findRequiredViewAsType(source, R.id.ivLeftChat, "field 'mIvLeftChat'", ImageView.class);
    target.mLayLeftContent = Utils.findRequiredViewAsType(source, R.id.layLeftContent, "field 'mLayLeftContent'", FrameLayout.class);
    target.mLayLeft = Utils.findRequiredViewAsType(source, R.id.layLeft, "field 'mLayLeft'", LinearLayout.class);
    target.mTvRightChat = Utils.findRequiredViewAsType(source, R.id.tvRightChat, "field 'mTvRightChat'", TextView.class);
    target.mIvRightChat = Utils.findRequiredViewAsType(source, R.id.ivRightChat, "field 'mIvRightChat'", ImageView.class);
    target.mLayRightContent = Utils.findRequiredViewAsType(source, R.id.layRightContent, "field 'mLayRightContent'", FrameLayout.class);
    target.mIvRightAvatar = Utils.findRequiredViewAsType(source, R.id.ivRightAvatar, "field 'mIvRightAvatar'", ImageView.class);
    target.mLayRight = Utils.findRequiredViewAsType(source, R.id.layRight, "field 'mLayRight'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    XChatActivity.ChatViewHolder target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the holder's references to the row's views.
    target.mTvTips = null;
    target.mIvLeftAvatar = null;
    target.mTvLeftChat = null;
    target.mIvLeftChat = null;
    target.mLayLeftContent = null;
    target.mLayLeft = null;
    target.mTvRightChat = null;
    target.mIvRightChat = null;
    target.mLayRightContent = null;
    target.mIvRightAvatar = null;
    target.mLayRight = null;
  }
}
