/*
 * ButterKnife view binding for the source-switch screen: the constructor looks up the two required
 * views by id and assigns the activity fields. unbind clears them and the target, so a second call
 * throws IllegalStateException.
 */
package com.quaranix.valvivel.common.detail;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.widget.recycler.refresh.RefreshRecyclerView;

public class XChangeSourceActivity_ViewBinding implements Unbinder {
  private XChangeSourceActivity target;

  public XChangeSourceActivity_ViewBinding(XChangeSourceActivity target, View source) {
    this.target = target;

    target.rvSource =
        Utils.findRequiredViewAsType(
            source,
            R.id.rf_rv_change_source,
            "field 'rvSource'",
            RefreshRecyclerView.class);
    target.space = Utils.findRequiredView(source, R.id.space, "field 'space'");
  }

  @Override
  public void unbind() {
    XChangeSourceActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.rvSource = null;
    target.space = null;
  }
}
