/*
 * Copies view references from an inflated layout into nineteen fields of a BasePayUiActivity and
 * later clears them again. The constructor looks up each view by resource id and casts it to the
 * field's widget type, storing it straight into the activity's package-visible fields. unbind
 * undoes exactly that set of assignments and may run only once per binding instance.
 */
package com.quaranix.valvivel.common.vip.base.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

/**
 * Each lookup goes through findRequiredViewAsType, so a layout lacking any of these ids, or
 * holding a view of a different type, fails during construction rather than leaving a null field.
 */
public class BasePayUiActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind; a null value marks the binding as already cleared.
     */
    private BasePayUiActivity target;

    /**
     * The view passed in is the root to search, and the quoted field names only serve as labels in
     * the error raised when a required view is missing.
     */
    public BasePayUiActivity_ViewBinding(BasePayUiActivity basePayUiActivity, View view) {
        this.target = basePayUiActivity;
        basePayUiActivity.mToolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        basePayUiActivity.mTvDescTitle = Utils.findRequiredViewAsType(view, R.id.tv_desc_title, "field 'mTvDescTitle'", TextView.class);
        basePayUiActivity.mTvDesc = Utils.findRequiredViewAsType(view, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
        // The field mTvMemo is filled from the id tv_momo2, so a layout change must keep that id
        // name rather than one matching the field.
        basePayUiActivity.mTvMemo = Utils.findRequiredViewAsType(view, R.id.tv_momo2, "field 'mTvMemo'", TextView.class);
        basePayUiActivity.mTvDescNumber = Utils.findRequiredViewAsType(view, R.id.tv_desc_number, "field 'mTvDescNumber'", TextView.class);
        basePayUiActivity.mLayoutDesc = Utils.findRequiredViewAsType(view, R.id.layout_desc, "field 'mLayoutDesc'", LinearLayout.class);
        basePayUiActivity.mTvRemain = Utils.findRequiredViewAsType(view, R.id.tv_remain, "field 'mTvRemain'", TextView.class);
        basePayUiActivity.mRvList = Utils.findRequiredViewAsType(view, R.id.rv_list, "field 'mRvList'", RecyclerView.class);
        basePayUiActivity.mIvBg = Utils.findRequiredViewAsType(view, R.id.iv_bg, "field 'mIvBg'", ImageView.class);
        basePayUiActivity.mLayScrollBg = Utils.findRequiredViewAsType(view, R.id.lay_scroll_bg, "field 'mLayScrollBg'", NestedScrollView.class);
        basePayUiActivity.mLayoutUserStatus = Utils.findRequiredViewAsType(view, R.id.layout_user_status, "field 'mLayoutUserStatus'", RelativeLayout.class);
        basePayUiActivity.mLayoutTopVip = Utils.findRequiredViewAsType(view, R.id.layout_top_vip, "field 'mLayoutTopVip'", LinearLayout.class);
        basePayUiActivity.mFreeLayout = Utils.findRequiredViewAsType(view, R.id.ll_free_layout, "field 'mFreeLayout'", LinearLayout.class);
        basePayUiActivity.mDlLayout = Utils.findRequiredViewAsType(view, R.id.ll_dl_layout, "field 'mDlLayout'", LinearLayout.class);
        basePayUiActivity.mInviteLayout = Utils.findRequiredViewAsType(view, R.id.ll_invite_layout, "field 'mInviteLayout'", LinearLayout.class);
        basePayUiActivity.mDlSubmit = Utils.findRequiredViewAsType(view, R.id.tv_dl_submit, "field 'mDlSubmit'", TextView.class);
        basePayUiActivity.mInviteSubmit = Utils.findRequiredViewAsType(view, R.id.tv_invite_submit, "field 'mInviteSubmit'", TextView.class);
        basePayUiActivity.rvVipTable = Utils.findRequiredViewAsType(view, R.id.rv_vip_table, "field 'rvVipTable'", RecyclerView.class);
        basePayUiActivity.tvVipRight = Utils.findRequiredViewAsType(view, R.id.tv_vip_right, "field 'tvVipRight'", TextView.class);
    }

    /**
     * Must be paired with a single earlier construction; it drops the activity's references so the
     * views are not held after the screen goes away.
     */
    @Override // butterknife.Unbinder
    public void unbind() {
        BasePayUiActivity basePayUiActivity = this.target;
        if (basePayUiActivity != null) {
            // Clearing target first is what turns a second call into the exception at the end of
            // this method.
            this.target = null;
            basePayUiActivity.mToolbar = null;
            basePayUiActivity.mTvDescTitle = null;
            basePayUiActivity.mTvDesc = null;
            basePayUiActivity.mTvMemo = null;
            basePayUiActivity.mTvDescNumber = null;
            basePayUiActivity.mLayoutDesc = null;
            basePayUiActivity.mTvRemain = null;
            basePayUiActivity.mRvList = null;
            basePayUiActivity.mIvBg = null;
            basePayUiActivity.mLayScrollBg = null;
            basePayUiActivity.mLayoutUserStatus = null;
            basePayUiActivity.mLayoutTopVip = null;
            basePayUiActivity.mFreeLayout = null;
            basePayUiActivity.mDlLayout = null;
            basePayUiActivity.mInviteLayout = null;
            basePayUiActivity.mDlSubmit = null;
            basePayUiActivity.mInviteSubmit = null;
            basePayUiActivity.rvVipTable = null;
            basePayUiActivity.tvVipRight = null;
            // Returning here skips the throw, so only a binding that was already cleared reaches
            // it.
            return;
        }
        // Reached when unbind is called twice on the same binding.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
