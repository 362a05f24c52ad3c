/*
 * Connects XSignInActivity's seven view fields to the views with matching ids, and clears them
 * again on unbind. Each lookup goes through ButterKnife's findRequiredViewAsType, which fails if a
 * view is missing or has the wrong type.
 */
package com.quaranix.valvivel.common.signIn;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

public class XSignInActivity_ViewBinding implements Unbinder {
  private XSignInActivity target;

  public XSignInActivity_ViewBinding(XSignInActivity target, View source) {
    this.target = target;

    target.etUserName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'etUserName'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.tv_password, "field 'etPassword'", EditText.class);
    target.tvRegister = Utils.findRequiredViewAsType(source, R.id.tv_register, "field 'tvRegister'", TextView.class);
    target.tvSignIn = Utils.findRequiredViewAsType(source, R.id.tv_sign_in, "field 'tvSignIn'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvClearUsername = Utils.findRequiredViewAsType(source, R.id.tv_clear_username, "field 'tvClearUsername'", ImageView.class);
    target.ivPasswordState = Utils.findRequiredViewAsType(source, R.id.iv_password_state, "field 'ivPasswordState'", ImageView.class);
  }

  @Override
  public void unbind() {
    XSignInActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the activity keeps no view references after unbinding.
    target.etUserName = null;
    target.etPassword = null;
    target.tvRegister = null;
    target.tvSignIn = null;
    target.tvTitle = null;
    target.tvClearUsername = null;
    target.ivPasswordState = null;
  }
}
