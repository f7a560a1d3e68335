/*
 * Gives every item a stable id that follows the item itself, not its position, so the grid can
 * keep track of a cell while reorderItems moves it. Subclasses add items to the map as they fill
 * their list, and remove or clear them as items leave. getItemId then looks up whatever item sits
 * at a position.
 */
package com.GalnoVik.Gallary.Adapters;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for DynamicGridView: each item keeps one id wherever it moves in the grid.
 */
public abstract class AbstractDynamicGridAdapter extends BaseAdapter {
    public static final int INVALID_ID = -1;

    /**
     * Only ever grows. Removing or clearing items leaves it as it is, so ids handed out later do
     * not reuse earlier ones.
     */
    private int nextStableId = 0;
    /**
     * Keyed by the item's equals and hashCode. Adding an equal item again replaces its entry with
     * a new id.
     */
    private HashMap<Object, Integer> mIdMap = new HashMap<Object, Integer>();

    protected void addAllStableId(List<?> items) {
        for (Object item : items) {
            addStableId(item);
        }
    }

    protected void addStableId(Object item) {
        mIdMap.put(item, nextStableId++);
    }

    protected void removeStableId(Object item) {
        mIdMap.remove(item);
    }

    protected void clearStableIdMap() {
        mIdMap.clear();
    }

    @Override
    public long getItemId(int position) {
        if (position < 0 || position >= getCount()) {
            return INVALID_ID;
        }
        Integer id = mIdMap.get(getItem(position));
        return id == null ? INVALID_ID : id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public abstract int getColumnCount();

    /**
     * Moves the item at originalPosition to newPosition.
     */
    public abstract void reorderItems(int originalPosition, int newPosition);
}
