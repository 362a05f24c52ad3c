/*
 * RecyclerView adapter that shows one row per Ticket with its coupon title and memo, plus an
 * exchange button whose text and background show whether the ticket is used. setTickets replaces
 * the internal list's contents and redraws all rows. Button taps go to the listener set with
 * setOnItemClickListener. The activity is used both to inflate rows and to load button drawables.
 */
package com.quaranix.valvivel.common.exchangeCode.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.data.bean.pay.Ticket;
import com.quaranix.valvivel.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.TicketViewHolder> {
    private Activity activity;
    /**
     * Own list created in the constructor; setTickets copies elements into it, so later changes to
     * the caller's list do not show here.
     */
    private List<Ticket> tickets;
    private ItemClickListener<Ticket> itemClickListener;

    public TicketAdapter(Activity activity) {
        this.tickets = new ArrayList<>();
        this.activity = activity;
    }

    public void setTickets(List<Ticket> tickets) {
        this.tickets.clear();
        // Passing null throws from addAll after the old contents are already cleared;
        // notifyDataSetChanged then rebinds every row.
        this.tickets.addAll(tickets);
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener<Ticket> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TicketViewHolder(activity.getLayoutInflater().inflate(R.layout.item_ticket, parent,false));
    }

    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {
        // Views are looked up on each bind rather than cached, since the holder keeps only
        // itemView.
        TextView tvTitle = holder.itemView.findViewById(R.id.tv_title);
        TextView tvMemo = holder.itemView.findViewById(R.id.tv_memo);
        TextView rtvToExchange= holder.itemView.findViewById(R.id.rtv_to_exchange);
        final Ticket ticket = tickets.get(position);
        tvTitle.setText(ticket.getCoupon().getTitle());
        tvMemo.setText(ticket.getCoupon().getMemo());
        // Both branches set text and background, because a recycled row would otherwise keep the
        // previous ticket's state.
        if (ticket.getIsUsed()) {
            rtvToExchange.setText("已兑换");
            rtvToExchange.setBackground(activity.getDrawable(R.drawable.ic_gray_btn_12dp_bg));
        } else {
            rtvToExchange.setText("直接兑换");
            rtvToExchange.setBackground(activity.getDrawable(R.drawable.ic_common_btn_12dp_bg));
        }

        // Used tickets still get a listener; XExchangeCodeActivity answers those taps with a
        // toast. The captured position is the one from this bind.
        rtvToExchange.setOnClickListener(v -> {
            handleExchangeClick(ticket,position,v);
        });

    }

    private void handleExchangeClick(Ticket ticket, int position, View v) {
        // Throws NullPointerException if no listener was set before a tap.
        itemClickListener.onItemClick(ticket,position,v);
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    static class TicketViewHolder extends RecyclerView.ViewHolder{
        public TicketViewHolder(View itemView) {
            super(itemView);
        }
    }
}
