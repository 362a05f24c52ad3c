package com.telrazo.bookshelf.widget.expandable;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of groups, each followed by its children while it is expanded. Tapping a group's row
 * expands or collapses it. The group list is read live, so changes to it show after a notify.
 */
public abstract class ExpandableAdapter<G, C> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Hooks into the rows of an ExpandableAdapter.
     */
    public interface ItemListener<G, C> {
        /**
         * The group is about to expand (checked true) or collapse; true keeps it as it is.
         */
        boolean onGroupCheck(G group, boolean checked);

        /**
         * The group's row was tapped; true consumes the tap, so the group neither expands nor
         * collapses.
         */
        boolean onGroupSelect(G group);

        /**
         * Called with each group as its row is bound.
         */
        void logItem(G group);

        /**
         * Called after a child's row is bound.
         */
        void onChildBound(G group, C child);
    }

    private static final int TYPE_GROUP = 0;

    private final List<G> groups;
    private final List<G> expandedGroups = new ArrayList<>();
    private ItemListener<G, C> itemListener;

    protected ExpandableAdapter(List<G> groups) {
        this.groups = groups;
    }

    public void setItemListener(ItemListener<G, C> itemListener) {
        this.itemListener = itemListener;
    }

    protected abstract List<C> getChildren(G group);

    protected abstract RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent);

    protected abstract RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int childType);

    protected abstract void onBindGroup(RecyclerView.ViewHolder holder, G group, boolean expanded);

    protected abstract void onBindChild(RecyclerView.ViewHolder holder, G group, C child);

    /**
     * A child's row kind, 0 or more; children of different kinds get different rows.
     */
    protected int getChildType(C child) {
        return 0;
    }

    public boolean isExpanded(G group) {
        return expandedGroups.contains(group);
    }

    public void expand(G group) {
        if (!expandedGroups.contains(group)) {
            expandedGroups.add(group);
            notifyDataSetChanged();
        }
    }

    public void collapse(G group) {
        if (expandedGroups.remove(group)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (G group : groups) {
            count += 1 + visibleChildren(group).size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        Object[] item = locate(position);
        if (item[1] == null) {
            return TYPE_GROUP;
        }
        @SuppressWarnings("unchecked")
        C child = (C) item[1];
        return getChildType(child) + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            return onCreateGroupViewHolder(parent);
        }
        return onCreateChildViewHolder(parent, viewType - 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object[] item = locate(position);
        G group = (G) item[0];
        if (item[1] == null) {
            onBindGroup(holder, group, isExpanded(group));
            holder.itemView.setOnClickListener(v -> toggle(group));
            if (itemListener != null) {
                itemListener.logItem(group);
            }
        } else {
            C child = (C) item[1];
            onBindChild(holder, group, child);
            if (itemListener != null) {
                itemListener.onChildBound(group, child);
            }
        }
    }

    private void toggle(G group) {
        if (itemListener != null && itemListener.onGroupSelect(group)) {
            return;
        }
        boolean expand = !isExpanded(group);
        if (itemListener != null && itemListener.onGroupCheck(group, expand)) {
            return;
        }
        if (expand) {
            expand(group);
        } else {
            collapse(group);
        }
    }

    private List<C> visibleChildren(G group) {
        List<C> children = isExpanded(group) ? getChildren(group) : null;
        return children != null ? children : new ArrayList<>();
    }

    /**
     * {group, child} at the position; child is null for a group's own row.
     */
    private Object[] locate(int position) {
        int index = position;
        for (G group : groups) {
            if (index == 0) {
                return new Object[]{group, null};
            }
            index--;
            List<C> children = visibleChildren(group);
            if (index < children.size()) {
                return new Object[]{group, children.get(index)};
            }
            index -= children.size();
        }
        throw new IndexOutOfBoundsException("position " + position);
    }
}
