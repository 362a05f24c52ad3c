/*
 * Binds and unbinds the nine header, list and container views of XAdDetailActivity's layout, in
 * the same ButterKnife pattern as the row bindings.
 */
package com.quaranix.valvivel.home.ad.detail;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.material.appbar.AppBarLayout;

public class XAdDetailActivity_ViewBinding implements Unbinder {
  private XAdDetailActivity target;

  public XAdDetailActivity_ViewBinding(XAdDetailActivity target, View source) {
    this.target = target;

    // Each view is found by id under source and cast to its field's type; a missing or mistyped
    // view throws, so the layout must hold all nine ids.
    target.mIvCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mIvCover'", ImageView.class);
    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    target.mTvAdTitle = Utils.findRequiredViewAsType(source, R.id.tv_ad_title, "field 'mTvAdTitle'", TextView.class);
    target.mTvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'mTvCategory'", TextView.class);
    target.mLayHeader = Utils.findRequiredViewAsType(source, R.id.layHeader, "field 'mLayHeader'", FrameLayout.class);
    target.mLayAppbar = Utils.findRequiredViewAsType(source, R.id.layAppbar, "field 'mLayAppbar'", AppBarLayout.class);
    target.mRvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRvList'", RecyclerView.class);
    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    target.mStatesRoot = Utils.findRequiredViewAsType(source, R.id.states_root, "field 'mStatesRoot'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    XAdDetailActivity target = this.target;
    // Calling unbind a second time throws, because target is cleared before the fields and the
    // check sees null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field releases the activity's references to the views.
    target.mIvCover = null;
    target.mIvBack = null;
    target.mTvAdTitle = null;
    target.mTvCategory = null;
    target.mLayHeader = null;
    target.mLayAppbar = null;
    target.mRvList = null;
    target.mCoordinatorLayout = null;
    target.mStatesRoot = null;
  }
}
