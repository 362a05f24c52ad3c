/*
 * Binds the seven views of XBookSourceActivity's layout to its fields by id, in Butter Knife
 * style, and sets them back to null on unbind.
 */
package com.quaranix.valvivel.common.source;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.material.tabs.TabLayout;

public class XBookSourceActivity_ViewBinding implements Unbinder {
    /**
     * Target activity. It is set to null by unbind, which marks the binding as cleared.
     */
    private XBookSourceActivity activity;

    /**
     * Each lookup requires a view with that id and type. If one is missing, the quoted field name
     * appears in the error.
     */
    public XBookSourceActivity_ViewBinding(XBookSourceActivity source, View view) {
        activity = source;
        source.mTlIndicator = Utils.findRequiredViewAsType(view, R.id.tab_tl_indicator, "field 'mTlIndicator'", TabLayout.class);
        source.mVp = Utils.findRequiredViewAsType(view, R.id.tab_vp, "field 'mVp'", ViewPager.class);
        source.back = Utils.findRequiredViewAsType(view, R.id.back, "field 'back'", ImageView.class);
        source.etInput = Utils.findRequiredViewAsType(view, R.id.et_input, "field 'etInput'", TextView.class);
        source.tvToTop = Utils.findRequiredViewAsType(view, R.id.tv_to_top, "field 'tvToTop'", TextView.class);
        source.cardView = Utils.findRequiredViewAsType(view, R.id.cardView, "field 'cardView'", CardView.class);
        source.header = Utils.findRequiredViewAsType(view, R.id.header, "field 'header'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        XBookSourceActivity target = activity;
        // A second unbind throws, because the first one already cleared the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        activity = null;
        // Setting the fields to null stops the activity from holding the views after unbind.
        target.mTlIndicator = null;
        target.mVp = null;
        target.back = null;
        target.etInput = null;
        target.tvToTop = null;
        target.cardView = null;
        target.header = null;
    }
}
