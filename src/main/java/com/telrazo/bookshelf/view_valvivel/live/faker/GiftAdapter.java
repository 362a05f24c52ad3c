/*
 * Shows the gifts of one page and tracks one selected position. A tap stores the row's current
 * position, rebinds every row so only that row is marked selected, then reports the gift;
 * clearSelection resets to none in the same way.
 */
package com.telrazo.bookshelf.view_valvivel.live.faker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.bean.Gift;

import java.util.ArrayList;

/**
 * One page of the gift panel: icon, name and price of each gift. A tap selects the gift (one per
 * adapter) and tells the listener.
 */
public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.ViewHolder> {

    public interface IFakerListener {
        void onGiftSelected(View view, int position, Gift gift);
    }

    private final Context context;
    private final ArrayList<Gift> gifts;
    private final IFakerListener listener;
    /**
     * -1 means nothing is selected; otherwise the value indexes gifts and is compared against each
     * bound position.
     */
    private int selectedPosition = -1;

    public GiftAdapter(Context context, ArrayList<Gift> gifts, IFakerListener listener) {
        this.context = context;
        this.gifts = gifts;
        this.listener = listener;
    }

    /**
     * The selected position, -1 when none is selected.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void clearSelection() {
        selectedPosition = -1;
        // Rebinds all rows so the row selected before loses its selected state.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_gift, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Gift gift = gifts.get(position);
        holder.icon.setImageResource(gift.getIcon());
        holder.name.setText(gift.getName());
        // The price is formatted into the live_gift_coin string using the gift's coin value.
        holder.coin.setText(context.getString(R.string.live_gift_coin, gift.getCoin()));
        // Set on every bind, true or false, so a recycled row never keeps another row's selection.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            int current = holder.getAdapterPosition();
            // NO_POSITION means the row is no longer in the adapter, for example if it was removed
            // before the tap was handled, and such a tap is ignored.
            if (current == RecyclerView.NO_POSITION) {
                return;
            }
            selectedPosition = current;
            // Every row is rebound, so the row selected before loses its mark and the new one
            // gains it.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onGiftSelected(v, current, gifts.get(current));
            }
        });
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView coin;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_gift_icon);
            name = itemView.findViewById(R.id.tv_gift_name);
            coin = itemView.findViewById(R.id.tv_gift_coin);
        }
    }
}
