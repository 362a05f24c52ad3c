/*
 * Binds each avatar row by setting its image from the drawable id at that position. The list
 * passed in is kept as the same object, so its size and contents are read fresh on every bind and
 * count.
 */
package com.telrazo.bookshelf.view_valvivel.live.faker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;

import java.util.ArrayList;

/**
 * The row of audience avatars of the live room; the list holds drawable ids and is changed by the
 * screen, which then notifies this adapter.
 */
public class AudienceAdapter extends RecyclerView.Adapter<AudienceAdapter.ViewHolder> {

    private final ArrayList<Integer> avatars;

    public AudienceAdapter(ArrayList<Integer> avatars) {
        this.avatars = avatars;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_audience, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each entry is a drawable resource id unboxed from the list; a recycled row simply gets
        // the new image.
        holder.avatar.setImageResource(avatars.get(position));
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list, which is why the screen must notify this adapter
        // after each change.
        return avatars.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
        }
    }
}
