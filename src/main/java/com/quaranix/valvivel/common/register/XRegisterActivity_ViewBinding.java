/*
 * Binds the ten views that XRegisterActivity declares with @BindView. Each id is looked up in the
 * source view and assigned straight to the activity's package-private field, and unbind clears
 * them all again. A lookup fails with an exception naming the field if its id is missing or the
 * view has the wrong type, so the layout must contain all ten ids with matching widget types. An
 * instance can be unbound only once.
 */
package com.quaranix.valvivel.common.register;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

public class XRegisterActivity_ViewBinding implements Unbinder {
    private XRegisterActivity target;

    public XRegisterActivity_ViewBinding(XRegisterActivity target, View source) {
        this.target = target;

        // The quoted description is used only in the failure message if this lookup fails.
        target.etUserName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'etUserName'", EditText.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.tv_password, "field 'etPassword'", EditText.class);
        target.tvRegister = Utils.findRequiredViewAsType(source, R.id.tv_register, "field 'tvRegister'", TextView.class);
        target.tvSignIn = Utils.findRequiredViewAsType(source, R.id.tv_sign_in, "field 'tvSignIn'", TextView.class);
        target.etConfirmPassword = Utils.findRequiredViewAsType(source, R.id.tv_confirm_password, "field 'etConfirmPassword'", EditText.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvClearUsername = Utils.findRequiredViewAsType(source, R.id.tv_clear_username, "field 'tvClearUsername'", ImageView.class);
        target.ivPasswordState = Utils.findRequiredViewAsType(source, R.id.iv_password_state, "field 'ivPasswordState'", ImageView.class);
        target.ivConfirmPasswordState = Utils.findRequiredViewAsType(source, R.id.iv_confirm_password_state, "field 'ivConfirmPasswordState'", ImageView.class);
        target.tvOneClickRegister = Utils.findRequiredViewAsType(source, R.id.tv_one_click_register, "field 'tvOneClickRegister'", TextView.class);
    }

    @Override
    public void unbind() {
        XRegisterActivity target = this.target;
        // A second unbind finds target already null and throws, so callers must unbind exactly
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's references to its views after unbinding.
        target.etUserName = null;
        target.etPassword = null;
        target.tvRegister = null;
        target.tvSignIn = null;
        target.etConfirmPassword = null;
        target.tvTitle = null;
        target.tvClearUsername = null;
        target.ivPasswordState = null;
        target.ivConfirmPasswordState = null;
        target.tvOneClickRegister = null;
    }
}
