/*
 * Connects XDlApkActivity's annotated view fields to the views of its layout and clears them
 * again. The constructor looks up each id inside source and assigns the view to the matching field
 * of target. unbind nulls each of those fields once and drops the reference to the activity.
 */
package com.quaranix.valvivel.common.dlApk;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

public class XDlApkActivity_ViewBinding implements Unbinder {
  /**
   * Set from construction until unbind, which then sets it to null and uses that null to detect a
   * second call.
   */
  private XDlApkActivity target;

  public XDlApkActivity_ViewBinding(XDlApkActivity target, View source) {
    this.target = target;

    // Each lookup requires a view with this id and type to exist. A missing id or a wrong class
    // fails with an error naming the field from the description string, so the layout and the
    // fields must stay in step.
    target.mPrize = Utils.findRequiredViewAsType(source, R.id.tv_prize, "field 'mPrize'", TextView.class);
    target.mPrizeDesc = Utils.findRequiredViewAsType(source, R.id.tv_prize_desc, "field 'mPrizeDesc'", TextView.class);
    target.mRuleTxt = Utils.findRequiredViewAsType(source, R.id.tv_rule_txt, "field 'mRuleTxt'", TextView.class);
    target.mAppName = Utils.findRequiredViewAsType(source, R.id.tv_app_name, "field 'mAppName'", TextView.class);
    target.mAppSize = Utils.findRequiredViewAsType(source, R.id.tv_app_size, "field 'mAppSize'", TextView.class);
    target.mAppDl = Utils.findRequiredViewAsType(source, R.id.tv_dl, "field 'mAppDl'", TextView.class);
    target.mAppCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mAppCover'", ImageView.class);
    target.mSubmitInput = Utils.findRequiredViewAsType(source, R.id.et_step3_input, "field 'mSubmitInput'", EditText.class);
    target.mSubmit = Utils.findRequiredViewAsType(source, R.id.tv_step3_submit, "field 'mSubmit'", TextView.class);
    target.mList = Utils.findRequiredViewAsType(source, R.id.ll_app_list, "field 'mList'", LinearLayout.class);
    target.mPicList = Utils.findRequiredViewAsType(source, R.id.rv_step2_pic, "field 'mPicList'", RecyclerView.class);
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.sv_root, "field 'mRoot'", ScrollView.class);
    target.mTaskLayout = Utils.findRequiredViewAsType(source, R.id.ll_task_layout, "field 'mTaskLayout'", LinearLayout.class);
    target.mListTitle = Utils.findRequiredViewAsType(source, R.id.tv_list_layout, "field 'mListTitle'", TextView.class);
    target.mVipDays = Utils.findRequiredViewAsType(source, R.id.tv_vip_days, "field 'mVipDays'", TextView.class);
  }

  @Override
  public void unbind() {
    XDlApkActivity target = this.target;
    // A second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so any later call hits the check
    // above.
    this.target = null;

    // Nulling the fields releases the views and makes any use of them after unbind fail.
    target.mPrize = null;
    target.mPrizeDesc = null;
    target.mRuleTxt = null;
    target.mAppName = null;
    target.mAppSize = null;
    target.mAppDl = null;
    target.mAppCover = null;
    target.mSubmitInput = null;
    target.mSubmit = null;
    target.mList = null;
    target.mPicList = null;
    target.mRoot = null;
    target.mTaskLayout = null;
    target.mListTitle = null;
    target.mVipDays = null;
  }
}
