// Stand-in for the expandablerecyclerview library's MultiTypeExpandableRecyclerViewAdapter: a
// RecyclerView adapter that lays its groups out as header rows, each followed by its children
// while it is expanded. Group and child view types are chosen by overridable methods; a click on a
// header toggles its group and tells the GroupExpandCollapseListener. Which groups are open is
// kept by group index, saved to and restored from a Bundle. Written from its callers.
package com.thoughtbot.expandablerecyclerview;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.listeners.OnGroupClickListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public abstract class MultiTypeExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View type of a header row unless getGroupViewType is overridden. */
    public static final int GROUP = 2;
    /** View type of a child row unless getChildViewType is overridden. */
    public static final int CHILD = 1;

    private static final String EXPANDED_STATE = "expandable_adapter_expanded_groups";

    private final List<ExpandableGroup> groups;
    private boolean[] expanded = new boolean[0];
    private GroupExpandCollapseListener expandCollapseListener;

    @SuppressWarnings("unchecked")
    public MultiTypeExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = (List<ExpandableGroup>) groups;
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    /**
     * @param flatPosition the child row's adapter position
     * @param childIndex   the child's index in group.getItems()
     */
    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public int getGroupViewType(int position, ExpandableGroup group) {
        return GROUP;
    }

    public int getChildViewType(int position, ExpandableGroup group, int childIndex) {
        return CHILD;
    }

    public boolean isGroup(int viewType) {
        return viewType == GROUP;
    }

    public boolean isChild(int viewType) {
        return viewType == CHILD;
    }

    /** The adapter's own list: callers may change it, then call notifyDataSetChanged(). */
    public List<ExpandableGroup> getGroups() {
        return groups;
    }

    public void setOnGroupExpandCollapseListener(GroupExpandCollapseListener listener) {
        this.expandCollapseListener = listener;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < groups.size(); g++) {
            count++;
            if (isExpandedAt(g)) {
                count += groups.get(g).getItemCount();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        ExpandableGroup group = groups.get(at[0]);
        if (at[1] < 0) {
            return getGroupViewType(position, group);
        }
        return getChildViewType(position, group, at[1]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isGroup(viewType)) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(new OnGroupClickListener() {
                @Override
                public void onGroupClick(int flatPos) {
                    toggleGroup(flatPos);
                }
            });
            return holder;
        }
        if (isChild(viewType)) {
            return onCreateChildViewHolder(parent, viewType);
        }
        throw new IllegalArgumentException("viewType is neither a group nor a child type: " + viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        ExpandableGroup group = groups.get(at[0]);
        if (at[1] < 0) {
            GVH groupHolder = (GVH) holder;
            onBindGroupViewHolder(groupHolder, position, group);
            if (isExpandedAt(at[0])) {
                groupHolder.expand();
            } else {
                groupHolder.collapse();
            }
        } else {
            onBindChildViewHolder((CVH) holder, position, group, at[1]);
        }
    }

    /** Whether the group whose header or child is at this adapter position is expanded. */
    public boolean isGroupExpanded(int flatPos) {
        return isExpandedAt(locate(flatPos)[0]);
    }

    /**
     * Toggles the group whose header or child is at this adapter position.
     *
     * @return true when the group is now expanded
     */
    public boolean toggleGroup(int flatPos) {
        return toggleGroupAt(locate(flatPos)[0]);
    }

    /** @return true when the group is now expanded */
    public boolean toggleGroup(ExpandableGroup group) {
        return toggleGroupAt(groups.indexOf(group));
    }

    /** Saves which groups are expanded; a null bundle is ignored. */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // This stub returns early for a null bundle, whereas the library's adapter puts its array
        // into the bundle without a null check and so throws on null.
        if (savedInstanceState == null) {
            return;
        }
        boolean[] state = new boolean[groups.size()];
        for (int g = 0; g < state.length; g++) {
            state[g] = isExpandedAt(g);
        }
        savedInstanceState.putBooleanArray(EXPANDED_STATE, state);
    }

    /** Reopens the groups saved by onSaveInstanceState; a null bundle or one without them is ignored. */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null || !savedInstanceState.containsKey(EXPANDED_STATE)) {
            return;
        }
        expanded = savedInstanceState.getBooleanArray(EXPANDED_STATE).clone();
        notifyDataSetChanged();
    }

    private boolean toggleGroupAt(int groupIndex) {
        if (groupIndex < 0) {
            return false;
        }
        ExpandableGroup group = groups.get(groupIndex);
        int headerPos = flatPositionOf(groupIndex);
        int childCount = group.getItemCount();
        boolean nowExpanded = !isExpandedAt(groupIndex);
        setExpandedAt(groupIndex, nowExpanded);
        notifyItemChanged(headerPos);
        if (nowExpanded) {
            if (childCount > 0) {
                notifyItemRangeInserted(headerPos + 1, childCount);
            }
            if (expandCollapseListener != null) {
                expandCollapseListener.onGroupExpanded(group);
            }
        } else {
            if (childCount > 0) {
                notifyItemRangeRemoved(headerPos + 1, childCount);
            }
            if (expandCollapseListener != null) {
                expandCollapseListener.onGroupCollapsed(group);
            }
        }
        return nowExpanded;
    }

    private boolean isExpandedAt(int groupIndex) {
        return groupIndex >= 0 && groupIndex < expanded.length && expanded[groupIndex];
    }

    private void setExpandedAt(int groupIndex, boolean value) {
        if (groupIndex >= expanded.length) {
            boolean[] grown = new boolean[Math.max(groupIndex + 1, groups.size())];
            System.arraycopy(expanded, 0, grown, 0, expanded.length);
            expanded = grown;
        }
        expanded[groupIndex] = value;
    }

    /** Adapter position of a group's header row. */
    private int flatPositionOf(int groupIndex) {
        int pos = 0;
        for (int g = 0; g < groupIndex; g++) {
            pos++;
            if (isExpandedAt(g)) {
                pos += groups.get(g).getItemCount();
            }
        }
        return pos;
    }

    /** Maps an adapter position to {group index, child index}; the child index is -1 for a header. */
    private int[] locate(int flatPos) {
        int pos = 0;
        for (int g = 0; g < groups.size(); g++) {
            if (pos == flatPos) {
                return new int[]{g, -1};
            }
            pos++;
            if (isExpandedAt(g)) {
                int count = groups.get(g).getItemCount();
                if (flatPos < pos + count) {
                    return new int[]{g, flatPos - pos};
                }
                pos += count;
            }
        }
        throw new IndexOutOfBoundsException("No row at position " + flatPos + " of " + getItemCount());
    }
}
