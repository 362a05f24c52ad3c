/*
 * Binds XSearchResultFragment's results list and back-to-top button by id, failing at construction
 * if either is missing or of another type. unbind clears both fields once. A second call throws
 * IllegalStateException because target is already null.
 */
package com.quaranix.valvivel.common.search;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.widget.recycler.refresh.RefreshRecyclerView;

public class XSearchResultFragment_ViewBinding implements Unbinder {

	private XSearchResultFragment target;

	public XSearchResultFragment_ViewBinding(XSearchResultFragment target, View view) {
		this.target = target;

		target.rfRvSearchBooks = Utils.findRequiredViewAsType(view, R.id.rfRv_search_books, "field 'rfRvSearchBooks'", RefreshRecyclerView.class);
		target.ivToTop = Utils.findRequiredViewAsType(view, R.id.iv_to_top, "field 'ivToTop'", ImageView.class);
	}

	@Override
	public void unbind() {
		XSearchResultFragment t = this.target;
		if (t == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}

		this.target = null;

		t.rfRvSearchBooks = null;
		t.ivToTop = null;
	}
}
