/*
 * Binds each comment row from a shared list held by reference, filling a nickname label and the
 * comment text in views that RecyclerView recycles.
 */
package com.telrazo.bookshelf.view_valvivel.live.faker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.bean.Comment;

import java.util.ArrayList;

/**
 * The comment list of the live room: each row is the sender's nickname and the text. The list is
 * changed by the screen, which then notifies this adapter.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    private final ArrayList<Comment> comments;

    public CommentAdapter(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_comment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Comment comment = comments.get(position);
        // A null nickname leaves the label empty and shows no colon; otherwise a full-width colon
        // follows the name, so "reader" shows as "reader：". The label is set on every bind, so a
        // recycled row never keeps an earlier sender.
        holder.nickname.setText(comment.getNickname() == null ? "" : comment.getNickname() + "：");
        // Also set on every bind, for the same reason.
        holder.content.setText(comment.getComment());
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nickname;
        final TextView content;

        ViewHolder(View itemView) {
            super(itemView);
            nickname = itemView.findViewById(R.id.tv_nickname);
            content = itemView.findViewById(R.id.tv_content);
        }
    }
}
