package com.quaranix.valvivel.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quaranix.valvivel.widget.tab.StableFragmentTabHost;

public class XHomeActivity_ViewBinding implements Unbinder {
    private XHomeActivity target;

    public XHomeActivity_ViewBinding(XHomeActivity target, View source) {
        this.target = target;

        target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
        target.mFragmentTabHost = Utils.findRequiredViewAsType(source, R.id.tabhost, "field 'mFragmentTabHost'", StableFragmentTabHost.class);
    }

    @Override
    public void unbind() {
        XHomeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.fab = null;
            target.mFragmentTabHost = null;
        }
    }
}
