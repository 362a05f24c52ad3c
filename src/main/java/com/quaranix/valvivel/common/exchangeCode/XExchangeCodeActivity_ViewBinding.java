/*
 * Finds the activity's four views in the given root by ID and assigns them to its fields, failing
 * when one is missing or has the wrong type. ButterKnife.bind in XExchangeCodeActivity creates
 * this binding, and unbind nulls the fields and the stored target.
 */
package com.quaranix.valvivel.common.exchangeCode;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

public class XExchangeCodeActivity_ViewBinding implements Unbinder {
  private XExchangeCodeActivity target;

  public XExchangeCodeActivity_ViewBinding(XExchangeCodeActivity target, View source) {
    this.target = target;

    // Throws when the view is absent or of another type, naming the quoted field in the message.
    target.etCardCode = Utils.findRequiredViewAsType(source, R.id.et_card_code, "field 'etCardCode'", EditText.class);
    target.rtvToExchange = Utils.findRequiredViewAsType(source, R.id.rtv_to_exchange, "field 'rtvToExchange'", TextView.class);
    target.clTicketContainer = Utils.findRequiredViewAsType(source, R.id.cl_ticket_container, "field 'clTicketContainer'", ConstraintLayout.class);
    target.rvTicket = Utils.findRequiredViewAsType(source, R.id.rv_ticket, "field 'rvTicket'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    XExchangeCodeActivity target = this.target;
    // A second unbind throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etCardCode = null;
    target.rtvToExchange = null;
    target.clTicketContainer = null;
    target.rvTicket = null;
  }
}
