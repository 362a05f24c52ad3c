/*
 * Lists the user's conversations, a page at a time, with ConversionPresenter as the source. The
 * RecyclerView adapter reads the presenter's items on every call rather than keeping its own copy,
 * so it always matches what the presenter holds. Each row shows the title and, above zero, the
 * unread count, and a tap opens that conversation in XChatActivity. When the chat reports back as
 * described at onActivityResult, the list is loaded again.
 */
package com.quaranix.valvivel.chat.conversion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.mvp.base.BasePresenter;
import com.quaranix.valvivel.base.list.AdListFragment;
import com.quaranix.valvivel.chat.XChatActivity;
import com.quaranix.valvivel.contract.ChatContract;
import com.quaranix.valvivel.data.bean.chat.Conversion;

import java.util.List;

/**
 * The user's conversations (the Mine tab's messages), each with its unread count. Tapping one opens it in the chat; coming back
 * from a chat that has messages reloads the list.
 */
public class XConversionActivity extends AdListFragment implements ChatContract.ConversionView {

    public static void start(Context context) {
        context.startActivity(new Intent(context, XConversionActivity.class));
    }

    @Override
    protected BasePresenter createPresenter() {
        // conversionPresenter() casts this instance back, so the two must stay the same type.
        return new ConversionPresenter();
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    /**
     * After the superclass's handling, sets the title and adds a divider between rows.
     */
    @Override
    protected void onSecondaryClick() {
        super.onSecondaryClick();
        getSupportActionBar().setTitle(R.string.conversion_title);
        recyclerView2.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    /**
     * The unchecked cast holds because createPresenter returns a ConversionPresenter.
     */
    private ChatContract.ConversionPresenter<Conversion> conversionPresenter() {
        return (ChatContract.ConversionPresenter<Conversion>) presenter;
    }

    private List<Conversion> getConversions() {
        return conversionPresenter().getItems();
    }

    @Override
    public RecyclerView.Adapter setupToolbar() {
        // Built on the first call only; later calls return the same adapter.
        if (adapter2 == null) {
            adapter2 = new RecyclerView.Adapter<ConversionViewHolder>() {
                @Override
                public ConversionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return new ConversionViewHolder(LayoutInflater.from(getContext())
                            .inflate(R.layout.item_conversion, parent, false));
                }

                @Override
                public void onBindViewHolder(ConversionViewHolder holder, int position) {
                    // Positions index the presenter's list directly, the same list getItemCount
                    // counts.
                    Conversion conversion = getConversions().get(position);
                    holder.titleView.setText(conversion.getTitle());
                    // The count text is set even when it is hidden, so a reused row never keeps an
                    // old number.
                    holder.unreadView.setVisibility(conversion.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
                    holder.unreadView.setText(String.valueOf(conversion.getUnreadCount()));
                    // The listener captures this row's conversation and is replaced each time the
                    // row is bound again.
                    holder.itemView.setOnClickListener(v -> XChatActivity.start(XConversionActivity.this, conversion));
                }

                @Override
                public int getItemCount() {
                    return getConversions().size();
                }
            };
        }
        return adapter2;
    }

    /**
     * XChatActivity answers request code 1 with RESULT_OK when the conversation has messages.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refresh is not started while a load is still running.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && !conversionPresenter().isLoading()) {
            conversionPresenter().refresh();
        }
    }

    /**
     * Looks up the two text views once per row view, so binding does not search again.
     */
    static class ConversionViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView unreadView;

        ConversionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            unreadView = itemView.findViewById(R.id.tv_unread);
        }
    }
}
