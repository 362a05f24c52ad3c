/*
 * Renders a flattened table of VIP-right cells as a single RecyclerView list. The caller passes
 * the cells in row-major order along with the column count, and `bindRight` derives each cell's
 * row and column from its adapter position. From that it picks header, first-column or value-cell
 * styling, and for value cells the text color also depends on the cell's `isSameRight` flag.
 */
package com.quaranix.valvivel.common.vip.base.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.data.bean.pay.VipRight;

import java.util.ArrayList;
import java.util.List;

public class VipRightAdapter extends RecyclerView.Adapter {

    private Activity activity;

    private List<VipRight> rights = new ArrayList<>();
    private int columns = 1;

    public VipRightAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the list and column count without notifying observers. The one caller in this code
     * calls it before `setAdapter`, so the first layout already reads the new data. `columns` must
     * be positive, since `bindRight` takes a modulo by it.
     */
    public void setRights(List<VipRight> rights, int columns) {
        this.rights = rights;
        this.columns = columns;
    }

    @Override
    public RightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public RightViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new RightViewHolder(activity.getLayoutInflater().inflate(R.layout.item_vip_right, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRight((RightViewHolder) holder, position);
    }

    /**
     * The row is `position / columns` and the column is `position % columns`. For example, with 3
     * columns, position 1 is a header cell, position 3 is the first (label) cell of row 1, and
     * position 4 is a value cell of row 1.
     */
    public void bindRight(RightViewHolder viewHolder, int position) {
        VipRight right = rights.get(position);
        int index = position;
        int columnNumber = columns, secondColor = 0xFF272727;
        // The first row is the table header
        if (index < columnNumber) {
            viewHolder.itemView.setBackgroundColor(0xFF3D3D3D);
            viewHolder.text.setTextColor(0xFFFFFFFF);
        } else {
            // A non-zero remainder means a value column. Its text color depends on whether all
            // value cells in its row were marked as the same.
            if (index % columnNumber != 0) {
                viewHolder.itemView.setBackgroundColor(secondColor);
                if (right.isSameRight()) {
                    viewHolder.text.setTextColor(0xFFACFAAC);
                } else {
                    viewHolder.text.setTextColor(0xFFF9C761);
                }
            } else {
                // Column 0 of a data row is the row label. It gets a fixed grey text color
                // regardless of `isSameRight`.
                viewHolder.itemView.setBackgroundColor(secondColor);
                viewHolder.text.setTextColor(0xFFCCCCCC);
            }
        }
        viewHolder.text.setText(right.getText());
    }

    @Override
    public int getItemCount() {
        return rights.size();
    }

    static class RightViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        public RightViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
        }
    }
}
