// Stand-in for the expandablerecyclerview library's OnGroupClickListener: a group header row
// reports its clicks to the adapter through it. Written from its callers.
package com.thoughtbot.expandablerecyclerview.listeners;

/**
 * onGroupClick returns nothing here, while the library's version returns a boolean.
 */
public interface OnGroupClickListener {

    /**
     * @param flatPos the clicked header's adapter position
     */
    void onGroupClick(int flatPos);
}
