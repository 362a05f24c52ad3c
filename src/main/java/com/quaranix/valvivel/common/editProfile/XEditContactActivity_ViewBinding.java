/*
 * Binds the five views of XEditContactActivity by resource id and clears them again. The
 * constructor looks up each one as a required view of the stated type and assigns it to the
 * activity's fields. unbind nulls them and can run only once.
 */
package com.quaranix.valvivel.common.editProfile;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

public class XEditContactActivity_ViewBinding implements Unbinder {
    private XEditContactActivity target;

    /**
     * The description strings name the field in the lookup error if a view is missing or has the
     * wrong type.
     */
    public XEditContactActivity_ViewBinding(XEditContactActivity target, View source) {
        this.target = target;

        target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", TextView.class);
        target.rlEmail = Utils.findRequiredViewAsType(source, R.id.rl_email, "field 'rlEmail'", RelativeLayout.class);
        target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
        target.rlPhone = Utils.findRequiredViewAsType(source, R.id.rl_phone, "field 'rlPhone'", RelativeLayout.class);
        target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    }

    @Override
    public void unbind() {
        XEditContactActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvEmail = null;
        target.rlEmail = null;
        target.tvPhone = null;
        target.rlPhone = null;
        target.tvTip = null;
    }
}
