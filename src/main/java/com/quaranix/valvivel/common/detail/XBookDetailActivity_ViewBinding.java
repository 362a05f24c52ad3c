/*
 * Binds the detail activity's twenty view fields to their views and clears them again. The
 * constructor looks up each id in the source view and casts the result. findRequiredViewAsType
 * throws when a view is missing or has another type, and names the field in its message. unbind
 * nulls the same twenty fields and works only once.
 */
package com.quaranix.valvivel.common.detail;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

public class XBookDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held so that unbind can clear the fields; null afterwards marks the binding as spent.
   */
  private XBookDetailActivity target;

  /**
   * source is the view tree that is searched; when binding an activity it is the window's decor
   * view.
   */
  public XBookDetailActivity_ViewBinding(XBookDetailActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.ivFeedback = Utils.findRequiredViewAsType(source, R.id.iv_feedback, "field 'ivFeedback'", ImageView.class);
    target.tvChangeSource = Utils.findRequiredViewAsType(source, R.id.tv_change_source, "field 'tvChangeSource'", TextView.class);
    target.tvUnfold = Utils.findRequiredViewAsType(source, R.id.tv_unfold, "field 'tvUnfold'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.flCollect = Utils.findRequiredViewAsType(source, R.id.fl_collect, "field 'flCollect'", FrameLayout.class);
    target.flBeginRead = Utils.findRequiredViewAsType(source, R.id.fl_begin_read, "field 'flBeginRead'", FrameLayout.class);
    target.tvCollect = Utils.findRequiredViewAsType(source, R.id.tv_collect, "field 'tvCollect'", TextView.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
    // This field's id is update rather than a tv_ name, so the layout must keep that id.
    target.tvUpdate = Utils.findRequiredViewAsType(source, R.id.update, "field 'tvUpdate'", TextView.class);
    target.tvSource = Utils.findRequiredViewAsType(source, R.id.tv_source, "field 'tvSource'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tvNoIntro = Utils.findRequiredViewAsType(source, R.id.tv_no_intro, "field 'tvNoIntro'", TextView.class);
    target.clTopContainer = Utils.findRequiredViewAsType(source, R.id.cl_top_container, "field 'clTopContainer'", ConstraintLayout.class);
    target.tvSort = Utils.findRequiredViewAsType(source, R.id.tv_sort, "field 'tvSort'", TextView.class);
    target.bottomContainer = Utils.findRequiredViewAsType(source, R.id.bottom_container, "field 'bottomContainer'", LinearLayout.class);
    target.ivVip = Utils.findRequiredViewAsType(source, R.id.iv_vip, "field 'ivVip'", ImageView.class);
    target.tvNoCatelogue = Utils.findRequiredViewAsType(source, R.id.tv_no_catelogue, "field 'tvNoCatelogue'", TextView.class);
  }

  @Override
  public void unbind() {
    XBookDetailActivity target = this.target;
    // A second unbind throws here instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the views be released while the activity object still exists.
    target.ivBack = null;
    target.ivFeedback = null;
    target.tvChangeSource = null;
    target.tvUnfold = null;
    target.recyclerView = null;
    target.flCollect = null;
    target.flBeginRead = null;
    target.tvCollect = null;
    target.ivCover = null;
    target.tvTitle = null;
    target.tvAuthor = null;
    target.tvUpdate = null;
    target.tvSource = null;
    target.tvContent = null;
    target.tvNoIntro = null;
    target.clTopContainer = null;
    target.tvSort = null;
    target.bottomContainer = null;
    target.ivVip = null;
    target.tvNoCatelogue = null;
  }
}
