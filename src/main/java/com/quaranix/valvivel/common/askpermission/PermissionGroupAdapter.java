/*
 * Adapts permission groups to an expandable list: a group row shows its title and an arrow, and
 * when expanded its children follow as rows of two kinds. getChildType maps an image step to type
 * 1 and everything else to type 0, and onCreateChildViewHolder picks the layout by that same
 * number. Binding re-finds views by id on each call, since one plain holder class serves every row
 * kind.
 */
package com.quaranix.valvivel.common.askpermission;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.common.askpermission.model.PermissionChild;
import com.quaranix.valvivel.common.askpermission.model.PermissionGroup;
import com.quaranix.valvivel.utils.ImageUtils;
import com.telrazo.bookshelf.widget.expandable.ExpandableAdapter;

import java.util.List;

/**
 * The permission tutorial: one row per phone brand, opening to its numbered text steps and its
 * screenshots.
 */
public class PermissionGroupAdapter extends ExpandableAdapter<PermissionGroup, PermissionChild> {

    public PermissionGroupAdapter(List<PermissionGroup> groups) {
        super(groups);
    }

    @Override
    protected List<PermissionChild> getChildren(PermissionGroup group) {
        // The group's own list is handed over, not a copy.
        return group.getChildren();
    }

    @Override
    protected int getChildType(PermissionChild child) {
        // Must agree with onCreateChildViewHolder: 1 selects the image layout, any other value the
        // text layout.
        return child.getType() == PermissionChild.TYPE_IMAGE ? 1 : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_permission_group, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int childType) {
        int layout = childType == 1 ? R.layout.item_permission_child_image : R.layout.item_permission_child_text;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    protected void onBindGroup(RecyclerView.ViewHolder holder, PermissionGroup group, boolean expanded) {
        TextView title = holder.itemView.findViewById(R.id.tv_title);
        title.setText(group.getTitle());
        ImageView arrow = holder.itemView.findViewById(R.id.iv_arrow);
        // A quarter turn marks an open group; a closed one is reset to 0 so a reused row does not
        // stay turned.
        arrow.setRotation(expanded ? 90 : 0);
    }

    @Override
    protected void onBindChild(RecyclerView.ViewHolder holder, PermissionGroup group, PermissionChild child) {
        // Checked again here because the holder carries no type of its own.
        if (child.getType() == PermissionChild.TYPE_IMAGE) {
            ImageView image = holder.itemView.findViewById(R.id.iv_image);
            ImageUtils.loadImage(image, child.getContent());
        } else {
            TextView content = holder.itemView.findViewById(R.id.tv_content);
            // The step number goes in front of the text, so index 2 with "Open settings" shows "2.
            // Open settings".
            content.setText(child.getIndex() + ". " + child.getContent());
        }
    }

    /**
     * Holds no views; each bind looks them up in itemView.
     */
    static class Holder extends RecyclerView.ViewHolder {
        Holder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
