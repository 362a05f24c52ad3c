/*
 * Binds a caller-owned list of RecommendKindBean to chips and sends both click targets through one
 * handler. onBindViewHolder draws each chip's name, selected state and delete-mark visibility from
 * its bean. onClick looks the bean up again by the holder's current position, so it reads the list
 * as it is at click time. The list is kept by reference, so changes to it show only once the
 * caller notifies the adapter.
 */
package com.quaranix.valvivel.home.recommend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.data.bean.RecommendKindBean;
import com.quaranix.valvivel.listener.ItemClickListener;

import java.util.List;

/**
 * The row of kind chips above a recommend or hot-read list. A tap on a chip reports the chip's
 * view; a tap on its delete mark (shown only while the kind is editable) reports the view with id
 * R.id.delete. Both report the kind and its adapter position.
 */
public class RecommendKindAdapter extends RecyclerView.Adapter<RecommendKindAdapter.KindHolder> {
    private final Context context;
    private final List<RecommendKindBean> kinds;
    private final ItemClickListener<RecommendKindBean> listener;

    /**
     * The list is stored as given, not copied. A null listener is allowed and turns every click
     * into a no-op.
     */
    public RecommendKindAdapter(Context context, List<RecommendKindBean> kinds, ItemClickListener<RecommendKindBean> listener) {
        this.context = context;
        this.kinds = kinds;
        this.listener = listener;
    }

    @Override
    public KindHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KindHolder(LayoutInflater.from(context).inflate(R.layout.item_recommend_kind, parent, false));
    }

    @Override
    public void onBindViewHolder(KindHolder holder, int position) {
        RecommendKindBean kind = kinds.get(position);
        holder.nameText.setText(kind.getName());
        // Selected is set on both the text and the root, so selector drawables on either one
        // react.
        holder.nameText.setSelected(kind.isSelect());
        holder.itemView.setSelected(kind.isSelect());
        // GONE rather than INVISIBLE, so a chip that can't be edited takes no space for the mark.
        holder.deleteView.setVisibility(kind.isEditEnable() ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind because holders are reused. Both pass the tapped
        // view, so the caller tells the two targets apart by view id.
        holder.itemView.setOnClickListener(v -> onClick(holder, v));
        holder.deleteView.setOnClickListener(v -> onClick(holder, v));
    }

    private void onClick(KindHolder holder, View view) {
        // The position is read when the tap happens, not taken from onBindViewHolder, because the
        // item may have moved since binding. NO_POSITION (for example while the item is being
        // removed) drops the click.
        int position = holder.getAdapterPosition();
        if (listener != null && position != RecyclerView.NO_POSITION) {
            listener.onItemClick(kinds.get(position), position, view);
        }
    }

    @Override
    public int getItemCount() {
        return kinds.size();
    }

    static class KindHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final ImageView deleteView;

        KindHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_kind_name);
            deleteView = itemView.findViewById(R.id.delete);
        }
    }
}
