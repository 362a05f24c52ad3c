/*
 * Binding for the tab screen. The constructor finds the tab strip and the pager in the source view
 * and stores them on the target; unbind clears both fields, and it can do so only once.
 */
package com.telrazo.bookshelf.base;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Binds the tab strip and pager of a BaseTabActivity; subclasses' bindings extend it.
 */
public class BaseTabActivity_ViewBinding implements Unbinder {
    private BaseTabActivity target;

    public BaseTabActivity_ViewBinding(BaseTabActivity target, View source) {
        this.target = target;

        target.mTlIndicator = Utils.findRequiredViewAsType(source, R.id.tab_tl_indicator, "field 'mTlIndicator'", TabLayout.class);
        target.mVp = Utils.findRequiredViewAsType(source, R.id.tab_vp, "field 'mVp'", ViewPager.class);
    }

    @Override
    public void unbind() {
        BaseTabActivity target = this.target;
        // The first unbind nulls target, so a second call throws instead of clearing the fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTlIndicator = null;
        target.mVp = null;
    }
}
