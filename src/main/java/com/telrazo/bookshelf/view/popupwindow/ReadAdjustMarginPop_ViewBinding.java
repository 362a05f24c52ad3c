/*
 * Binds the views of a popup's layout to fields of a ReadAdjustMarginPop and later clears them.
 * The constructor finds each view by resource id inside the given root view and stores it on the
 * target: one plain view, plus eleven seek bars each paired with a text view. unbind drops every
 * one of those references, and it can run only once per binding object.
 */
package com.telrazo.bookshelf.view.popupwindow;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

/**
 * Implements ButterKnife's Unbinder, so the owner can release all bound views with one call
 * without knowing the individual fields.
 */
public class ReadAdjustMarginPop_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private ReadAdjustMarginPop target;

  /**
   * source must contain every id used below. A missing id makes the lookup throw, with the quoted
   * field name in the message, so binding fails here rather than later.
   */
  public ReadAdjustMarginPop_ViewBinding(ReadAdjustMarginPop target, View source) {
    this.target = target;

    target.vwBg = Utils.findRequiredView(source, R.id.vw_bg, "field 'vwBg'");
    // Typed lookups also check the view's class, so an id used by another widget type fails here
    // instead of at a later cast.
    target.hpb_mr_rm = Utils.findRequiredViewAsType(source, R.id.hpb_mr_rm, "field 'hpb_mr_rm'", SeekBar.class);
    target.tv_hpb_mr_rm = Utils.findRequiredViewAsType(source, R.id.tv_hpb_mr_rm, "field 'tv_hpb_mr_rm'", TextView.class);
    target.hpb_mr_dm = Utils.findRequiredViewAsType(source, R.id.hpb_mr_dm, "field 'hpb_mr_dm'", SeekBar.class);
    target.tv_hpb_mr_dm = Utils.findRequiredViewAsType(source, R.id.tv_hpb_mr_dm, "field 'tv_hpb_mr_dm'", TextView.class);
    target.hpb_mr_f = Utils.findRequiredViewAsType(source, R.id.hpb_mr_f, "field 'hpb_mr_f'", SeekBar.class);
    target.tv_hpb_mr_f = Utils.findRequiredViewAsType(source, R.id.tv_hpb_mr_f, "field 'tv_hpb_mr_f'", TextView.class);
    target.hpb_mr_z_t = Utils.findRequiredViewAsType(source, R.id.hpb_mr_z_t, "field 'hpb_mr_z_t'", SeekBar.class);
    target.tv_hpb_mr_z_t = Utils.findRequiredViewAsType(source, R.id.tv_hpb_mr_z_t, "field 'tv_hpb_mr_z_t'", TextView.class);
    target.hpb_mr_z_l = Utils.findRequiredViewAsType(source, R.id.hpb_mr_z_l, "field 'hpb_mr_z_l'", SeekBar.class);
    target.tv_hpb_mr_z_l = Utils.findRequiredViewAsType(source, R.id.tv_hpb_mr_z_l, "field 'tv_hpb_mr_z_l'", TextView.class);
    target.hpb_mr_z_r = Utils.findRequiredViewAsType(source, R.id.hpb_mr_z_r, "field 'hpb_mr_z_r'", SeekBar.class);
    target.tv_hpb_mr_z_r = Utils.findRequiredViewAsType(source, R.id.tv_hpb_mr_z_r, "field 'tv_hpb_mr_z_r'", TextView.class);
    target.hpb_mr_z_b = Utils.findRequiredViewAsType(source, R.id.hpb_mr_z_b, "field 'hpb_mr_z_b'", SeekBar.class);
    target.tv_hpb_mr_z_b = Utils.findRequiredViewAsType(source, R.id.tv_hpb_mr_z_b, "field 'tv_hpb_mr_z_b'", TextView.class);
    target.hpb_mr_t_t = Utils.findRequiredViewAsType(source, R.id.hpb_mr_t_t, "field 'hpb_mr_t_t'", SeekBar.class);
    target.tv_hpb_mr_t_t = Utils.findRequiredViewAsType(source, R.id.tv_hpb_mr_t_t, "field 'tv_hpb_mr_t_t'", TextView.class);
    target.hpb_mr_t_l = Utils.findRequiredViewAsType(source, R.id.hpb_mr_t_l, "field 'hpb_mr_t_l'", SeekBar.class);
    target.tv_hpb_mr_t_l = Utils.findRequiredViewAsType(source, R.id.tv_hpb_mr_t_l, "field 'tv_hpb_mr_t_l'", TextView.class);
    target.hpb_mr_t_r = Utils.findRequiredViewAsType(source, R.id.hpb_mr_t_r, "field 'hpb_mr_t_r'", SeekBar.class);
    target.tv_hpb_mr_t_r = Utils.findRequiredViewAsType(source, R.id.tv_hpb_mr_t_r, "field 'tv_hpb_mr_t_r'", TextView.class);
    target.hpb_mr_t_b = Utils.findRequiredViewAsType(source, R.id.hpb_mr_t_b, "field 'hpb_mr_t_b'", SeekBar.class);
    target.tv_hpb_mr_t_b = Utils.findRequiredViewAsType(source, R.id.tv_hpb_mr_t_b, "field 'tv_hpb_mr_t_b'", TextView.class);
  }

  @Override
  public void unbind() {
    // Kept in a local because the field is cleared next, and the nulling below still needs the
    // popup.
    ReadAdjustMarginPop target = this.target;
    // After the first unbind the field is null, so a repeated call throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field lets the views be garbage collected while the popup object lives on;
    // code that reads these fields after unbind sees null.
    target.vwBg = null;
    target.hpb_mr_rm = null;
    target.tv_hpb_mr_rm = null;
    target.hpb_mr_dm = null;
    target.tv_hpb_mr_dm = null;
    target.hpb_mr_f = null;
    target.tv_hpb_mr_f = null;
    target.hpb_mr_z_t = null;
    target.tv_hpb_mr_z_t = null;
    target.hpb_mr_z_l = null;
    target.tv_hpb_mr_z_l = null;
    target.hpb_mr_z_r = null;
    target.tv_hpb_mr_z_r = null;
    target.hpb_mr_z_b = null;
    target.tv_hpb_mr_z_b = null;
    target.hpb_mr_t_t = null;
    target.tv_hpb_mr_t_t = null;
    target.hpb_mr_t_l = null;
    target.tv_hpb_mr_t_l = null;
    target.hpb_mr_t_r = null;
    target.tv_hpb_mr_t_r = null;
    target.hpb_mr_t_b = null;
    target.tv_hpb_mr_t_b = null;
  }
}
