// Stand-in for the expandablerecyclerview library's GroupExpandCollapseListener: told after a
// group has been expanded or collapsed. Written from its callers.
package com.thoughtbot.expandablerecyclerview.listeners;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

public interface GroupExpandCollapseListener {

    void onGroupExpanded(ExpandableGroup group);

    void onGroupCollapsed(ExpandableGroup group);
}
