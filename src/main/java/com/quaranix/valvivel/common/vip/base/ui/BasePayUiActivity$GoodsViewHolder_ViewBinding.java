/*
 * Fills and releases the nine view fields of `BasePayUiActivity.GoodsViewHolder` for ButterKnife.
 * The constructor looks up each field by id in the item view and casts it to the declared widget
 * type. `unbind` nulls them again so the holder stops referencing the views. `unbind` works only
 * once: `target` is cleared first, so a second call throws `IllegalStateException`.
 */
package com.quaranix.valvivel.common.vip.base.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

public class BasePayUiActivity$GoodsViewHolder_ViewBinding implements Unbinder {
    private BasePayUiActivity.GoodsViewHolder target;

    public BasePayUiActivity$GoodsViewHolder_ViewBinding(BasePayUiActivity.GoodsViewHolder target, View source) {
        this.target = target;

        // `findRequiredViewAsType` fails when the id is absent from the layout or has another
        // widget type. The quoted field name is only used in that error message.
        target.mTvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'mTvCategory'", TextView.class);
        target.mTvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'mTvAmount'", TextView.class);
        target.mTvOriginAmount = Utils.findRequiredViewAsType(source, R.id.tv_origin_amount, "field 'mTvOriginAmount'", TextView.class);
        target.mTvDiscountRestTime = Utils.findRequiredViewAsType(source, R.id.tv_discount_rest_time, "field 'mTvDiscountRestTime'", TextView.class);
        target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
        target.mTvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'mTvDuration'", TextView.class);
        target.mTvSubmit = Utils.findRequiredViewAsType(source, R.id.tv_submit, "field 'mTvSubmit'", TextView.class);
        target.mTvMomo = Utils.findRequiredViewAsType(source, R.id.tv_momo, "field 'mTvMomo'", TextView.class);
        target.mLlItemLayout = Utils.findRequiredViewAsType(source, R.id.ll_item_layout, "field 'mLlItemLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        BasePayUiActivity.GoodsViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing `target` before the fields makes any repeated `unbind` hit the null check
        // above.
        this.target = null;

        target.mTvCategory = null;
        target.mTvAmount = null;
        target.mTvOriginAmount = null;
        target.mTvDiscountRestTime = null;
        target.mTvDesc = null;
        target.mTvDuration = null;
        target.mTvSubmit = null;
        target.mTvMomo = null;
        target.mLlItemLayout = null;
    }
}
