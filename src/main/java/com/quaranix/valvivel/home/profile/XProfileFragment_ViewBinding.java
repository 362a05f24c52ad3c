/*
 * Connects each view field of XProfileFragment to its view in the given root by id, and later
 * clears those fields. Every lookup is required, and all but mLayoutVideoCache also check the
 * view's class. A missing id or a wrong class therefore fails during construction, with an error
 * naming the field. unbind may run once: it nulls target and every field, and a second call
 * throws.
 */
package com.quaranix.valvivel.home.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.widget.tab.SimpleMenuItem;

public class XProfileFragment_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind; unbind treats null here as a sign that the bindings
     * were already cleared.
     */
    private XProfileFragment target;

    public XProfileFragment_ViewBinding(XProfileFragment target, View source) {
        this.target = target;

        // The string argument names the field in the exception thrown when the id is missing or
        // the view is not an ImageView.
        target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
        target.tvToLogin = Utils.findRequiredViewAsType(source, R.id.tv_to_login, "field 'tvToLogin'", TextView.class);
        target.tvFeedback = Utils.findRequiredViewAsType(source, R.id.tv_feedback, "field 'tvFeedback'", TextView.class);
        target.tvNightTheme = Utils.findRequiredViewAsType(source, R.id.tv_night_theme, "field 'tvNightTheme'", TextView.class);
        target.tvSetting = Utils.findRequiredViewAsType(source, R.id.tv_setting, "field 'tvSetting'", TextView.class);
        target.tvStateDescription = Utils.findRequiredViewAsType(source, R.id.tv_state_description, "field 'tvStateDescription'", TextView.class);
        target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'mTvMessage'", TextView.class);
        target.mTvNotice = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'mTvNotice'", TextView.class);
        target.mSmiNewMessage = Utils.findRequiredViewAsType(source, R.id.smi_new_message, "field 'mSmiNewMessage'", SimpleMenuItem.class);
        target.tvToHistory = Utils.findRequiredViewAsType(source, R.id.tv_history, "field 'tvToHistory'", TextView.class);
        // An untyped lookup, because the field is declared as a plain View.
        target.mLayoutVideoCache = Utils.findRequiredView(source, R.id.layout_video_cache, "field 'mLayoutVideoCache'");
        target.mTvVideoCache = Utils.findRequiredViewAsType(source, R.id.tv_video_cache, "field 'mTvVideoCache'", TextView.class);
        target.mSmiVideoCache = Utils.findRequiredViewAsType(source, R.id.smi_cache_count, "field 'mSmiVideoCache'", SimpleMenuItem.class);
        target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
        target.tvExchangeCode = Utils.findRequiredViewAsType(source, R.id.tv_exchange_code, "field 'tvExchangeCode'", TextView.class);
        target.tvEmailTip = Utils.findRequiredViewAsType(source, R.id.tv_email_tip, "field 'tvEmailTip'", TextView.class);
        target.tvCompleteAccount = Utils.findRequiredViewAsType(source, R.id.tv_complete_account, "field 'tvCompleteAccount'", TextView.class);
        target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", ConstraintLayout.class);
        target.tvTheme = Utils.findRequiredViewAsType(source, R.id.tv_theme, "field 'tvTheme'", TextView.class);
    }

    @Override
    public void unbind() {
        XProfileFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, and the local copy is used to reach them, so any
        // later unbind call throws.
        this.target = null;

        // Nulling the fields drops the fragment's references to the views. Fragment code that can
        // run later, such as setUnreadMessageCount, checks for null.
        target.ivCover = null;
        target.tvToLogin = null;
        target.tvFeedback = null;
        target.tvNightTheme = null;
        target.tvSetting = null;
        target.tvStateDescription = null;
        target.mTvMessage = null;
        target.mTvNotice = null;
        target.mSmiNewMessage = null;
        target.tvToHistory = null;
        target.mLayoutVideoCache = null;
        target.mTvVideoCache = null;
        target.mSmiVideoCache = null;
        target.tvAccount = null;
        target.tvExchangeCode = null;
        target.tvEmailTip = null;
        target.tvCompleteAccount = null;
        target.header = null;
        target.tvTheme = null;
    }
}
