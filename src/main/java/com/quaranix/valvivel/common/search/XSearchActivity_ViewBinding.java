/*
 * Wires XSearchActivity's view fields to their layout views by id, after the base binding has
 * wired its own views. Each lookup is required, so a view that is missing or of the wrong type
 * fails at construction with the field name in the message. unbind nulls the same fields and then
 * lets the base class clear its own.
 */
package com.quaranix.valvivel.common.search;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.base.BaseTabActivity_ViewBinding;

public class XSearchActivity_ViewBinding extends BaseTabActivity_ViewBinding {

	private XSearchActivity target;

	public XSearchActivity_ViewBinding(XSearchActivity target, View view) {
		// The base class binds its views first, from the same root view.
		super(target, view);

		this.target = target;

		target.recyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
		target.back = Utils.findRequiredViewAsType(view, R.id.back, "field 'back'", ImageView.class);
		target.etInput = Utils.findRequiredViewAsType(view, R.id.et_input, "field 'etInput'", EditText.class);
		target.ivClose = Utils.findRequiredViewAsType(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
		target.tvSearch = Utils.findRequiredViewAsType(view, R.id.tv_search, "field 'tvSearch'", TextView.class);
		target.llSearchHistory = Utils.findRequiredViewAsType(view, R.id.ll_search_history, "field 'llSearchHistory'", LinearLayout.class);
		target.llSearchResult = Utils.findRequiredViewAsType(view, R.id.ll_search_result, "field 'llSearchResult'", LinearLayout.class);
		target.header = Utils.findRequiredViewAsType(view, R.id.header, "field 'header'", RelativeLayout.class);
		target.cardView = Utils.findRequiredViewAsType(view, R.id.cardView, "field 'cardView'", CardView.class);
	}

	@Override
	public void unbind() {
		XSearchActivity t = this.target;
		if (t == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}

		// target is cleared before the fields, so a second unbind finds null and throws instead of
		// clearing twice.
		this.target = null;

		t.recyclerView = null;
		t.back = null;
		t.etInput = null;
		t.ivClose = null;
		t.tvSearch = null;
		t.llSearchHistory = null;
		t.llSearchResult = null;
		t.header = null;
		t.cardView = null;

		// Base fields are cleared last, after this class's own.
		super.unbind();
	}
}
