// Stand-in for the expandablerecyclerview library's ExpandableGroup: a titled group of child
// items shown as one header row with its children under it. Written from its callers.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableGroup<T> {

    // transient: subclasses are also read from JSON, which holds no such keys
    private transient String title;
    private transient List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Null items throw here; the library's getItemCount returns 0 instead.
     */
    public int getItemCount() {
        return items.size();
    }
}
