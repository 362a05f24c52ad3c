/*
 * Feeds a RecyclerView list of invitation results, with one header row fixed at position 0
 * followed by one row per stored result. Callers append results through addResults; getItemCount
 * reports one more than the list size, so the header shows even when the list is empty.
 * onBindViewHolder shifts each position down by one to index the list. The header and data rows
 * share one item layout and holder type, and only the text, size and colour of the three TextViews
 * differ between them.
 */
package com.quaranix.valvivel.common.invite.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.data.bean.InvitationResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class InvitationAdapter extends RecyclerView.Adapter<InvitationAdapter.ResultViewHolder> {
    /**
     * Shared by all instances of the adapter. It formats creation times as a four-digit year, a
     * two-digit month and a two-digit day joined by hyphens.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Only appended to by addResults and never cleared here; list index i is shown at adapter
     * position i + 1.
     */
    private List<InvitationResult> results = new ArrayList<>();

    private Activity activity;

    public InvitationAdapter(Activity activity) {
        this.activity = activity;
    }

    public void addResults(List<InvitationResult> results) {
        this.results.addAll(results);
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the item layout's params apply without
        // attaching the view now, since RecyclerView attaches it itself.
        View view = activity.getLayoutInflater().inflate(R.layout.item_invitation_result, parent, false);
        return new ResultViewHolder(view);
    }

    // Position 0 is the header row; results start at position 1.
    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        // With no results getItemCount is 1, so position 0 is the only one bound and it gets the
        // header.
        if (results.size() == 0) {
            bindHeader(holder);
        } else if (position == 0) {
            bindHeader(holder);
        } else {
            // Position 3, for example, reads list index 2, because the header takes position 0.
            InvitationResult result = results.get(position - 1);
            bindNickname(holder, result);
            // Holders are recycled between header and data rows, so each data row resets all three
            // fields' size and colour rather than keeping the grey size-10 header style.
            setTextStyle(holder.time, dateFormat.format(result.getCreateAt()), 12, Color.WHITE);
            setTextStyle(holder.state, "成功", 12, Color.rgb(0xff, 0x6f, 0x00));
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the header; with three results this returns 4.
        return results.size() + 1;
    }

    /**
     * The size is in scale-independent pixels, the unit TextView.setTextSize(float) uses.
     */
    private void setTextStyle(TextView textView, String text, int size, int color) {
        textView.setText(text);
        textView.setTextSize(size);
        textView.setTextColor(color);
    }

    private void bindHeader(ResultViewHolder holder) {
        holder.nickname.setText("昵称");
        setTextStyle(holder.nickname, "昵称", 10, Color.rgb(0xc7, 0xc7, 0xc7));
        setTextStyle(holder.time, "时间", 10, Color.rgb(0xc7, 0xc7, 0xc7));
        setTextStyle(holder.state, "邀请状态", 10, Color.rgb(0xc7, 0xc7, 0xc7));
    }

    // Without a nickname, show a guest label built from the last 7 characters of the username.
    private void bindNickname(ResultViewHolder holder, InvitationResult result) {
        String nickname = result.getNickname();
        if (TextUtils.isEmpty(nickname)) {
            String username = result.getUsername();
            String name;
            // A 10-character username keeps its last 7 characters after the prefix. One of 7 or
            // fewer characters is shown whole, without the prefix.
            if (username.length() > 7)
                name = "游客" + username.substring(username.length() - 7);
            else
                name = username;
            setTextStyle(holder.nickname, name, 12, Color.WHITE);
        } else {
            setTextStyle(holder.nickname, nickname, 12, Color.WHITE);
        }
    }

    /**
     * Caches the three TextViews of one item so binding does not repeat the lookups.
     */
    static class ResultViewHolder extends RecyclerView.ViewHolder {
        TextView nickname;
        TextView time;
        TextView state;

        public ResultViewHolder(View view) {
            super(view);
            nickname = view.findViewById(R.id.tv_nickname);
            time = view.findViewById(R.id.tv_time);
            state = view.findViewById(R.id.tv_state);
        }
    }
}
