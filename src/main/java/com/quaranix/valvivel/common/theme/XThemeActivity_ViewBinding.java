/*
 * Binds the activity's RecyclerView from the layout and clears it on unbind. A second unbind
 * throws because the target has already been set to null.
 */
package com.quaranix.valvivel.common.theme;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

public class XThemeActivity_ViewBinding implements Unbinder {
  private XThemeActivity target;

  public XThemeActivity_ViewBinding(XThemeActivity target, View source) {
    this.target = target;

    // Binding fails at once if the layout has no recyclerview view of type RecyclerView.
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    XThemeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview = null;
  }
}
