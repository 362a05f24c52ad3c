/*
 * Binds the chat screen's input field, input layout, send progress bar, and send and image buttons
 * into the activity's fields. It also attaches click handlers to the two buttons. The constructor
 * does the lookups and keeps both button views. unbind nulls the five activity fields, detaches
 * both handlers and may run only once.
 */
package com.quaranix.valvivel.chat;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

/**
 * bt_send and bt_img both route to the activity's single onClick, which switches on the view id.
 * DebouncingOnClickListener suppresses repeat clicks in quick succession.
 */
public class XChatActivity_ViewBinding implements Unbinder {
  private XChatActivity target;

  /**
   * Kept only so unbind can remove the listener set on the send button. The activity's own mBtSend
   * field is cleared separately.
   */
  private View sendButtonView;
  private View imageButtonView;

  public XChatActivity_ViewBinding(final XChatActivity target, View source) {
    this.target = target;

    View view;
    target.mEtvInput = Utils.findRequiredViewAsType(source, R.id.etv_input, "field 'mEtvInput'", EditText.class);
    // Lookup and cast are separate steps here. The same view is stored both as the typed field and
    // as the plain view whose listener unbind later removes.
    view = Utils.findRequiredView(source, R.id.bt_send, "field 'mBtSend' and method 'onClick'");
    target.mBtSend = Utils.castView(view, R.id.bt_send, "field 'mBtSend'", Button.class);
    sendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mLayInput = Utils.findRequiredViewAsType(source, R.id.lay_input, "field 'mLayInput'", LinearLayout.class);
    target.mPbSend = Utils.findRequiredViewAsType(source, R.id.pb_send, "field 'mPbSend'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.bt_img, "field 'mBtImg' and method 'onClick'");
    target.mBtImg = Utils.castView(view, R.id.bt_img, "field 'mBtImg'", ImageButton.class);
    imageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    XChatActivity target = this.target;
    // A repeated unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtvInput = null;
    target.mBtSend = null;
    target.mLayInput = null;
    target.mPbSend = null;
    target.mBtImg = null;

    // Removing the listeners releases the anonymous classes that capture target. The button views
    // then no longer reach the activity through them.
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
    imageButtonView.setOnClickListener(null);
    imageButtonView = null;
  }
}
