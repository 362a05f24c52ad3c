/*
 * Binding helper in the ButterKnife style: the constructor finds rv_kind_list in the source view
 * and assigns it to the fragment's field, failing if it is absent. unbind clears that field and
 * the target, and throws if it is called again.
 */
package com.quaranix.valvivel.home.hotred.inner;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

public class XHotReadInnerFragment_ViewBinding implements Unbinder {
  private XHotReadInnerFragment target;

  public XHotReadInnerFragment_ViewBinding(XHotReadInnerFragment target, View source) {
    this.target = target;

    target.mKindRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_kind_list, "field 'mKindRecyclerView'", RecyclerView.class);
  }


  @Override
  public void unbind() {
    XHotReadInnerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mKindRecyclerView = null;
  }
}
