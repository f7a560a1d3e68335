/*
 * Holds the grid's items in an ordered list and keeps them in step with the stable-id bookkeeping
 * inherited from AbstractDynamicGridAdapter. Each public mutator registers or removes ids
 * alongside the list change, then calls notifyDataSetChanged so the attached view redraws.
 * Reordering is delegated to DynamicGridUtils.reorder. The column count is stored here and
 * reported to the grid through getColumnCount.
 */
package com.GalnoVik.Gallary.Adapters;

import android.content.Context;

import com.GalnoVik.Gallary.config.DynamicGridUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends AbstractDynamicGridAdapter {
    private ArrayList<Object> mItems = new ArrayList<Object>();
    private Context mContext;
    private int mColumnCount;

    public BaseDynamicGridAdapter(Context context, List<?> items,
                                  int columnCount) {
        this.mContext = context;
        this.mColumnCount = columnCount;
        init(items);
    }

    /**
     * Ids are registered before the items are appended. This does not notify, so the constructor
     * and set() decide when listeners hear about it.
     */
    private void init(List<?> items) {
        addAllStableId(items);
        mItems.addAll(items);
    }

    public void add(int position, Object item) {
        addStableId(item);
        mItems.add(position, item);
        notifyDataSetChanged();
    }

    public void add(Object item) {
        addStableId(item);
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void add(List<?> items) {
        addAllStableId(items);
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    protected Context getHostContext() {
        return mContext;
    }

    public void clear() {
        clearStableIdMap();
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getColumnCount() {
        return mColumnCount;
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mItems.get(position);
    }

    /**
     * Returns the live backing list rather than a copy, so edits made through it skip both the
     * stable-id calls and notification.
     */
    public List<Object> getItems() {
        return mItems;
    }

    /**
     * ArrayList.remove(Object) drops only the first element equal to item; a missing item leaves
     * the list unchanged.
     */
    public void remove(Object item) {
        mItems.remove(item);
        removeStableId(item);
        notifyDataSetChanged();
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        // Only the upper bound is checked. For example, with 5 items a newPosition of 5 is ignored
        // and nothing is notified.
        if (newPosition < getCount()) {
            DynamicGridUtils.reorder(mItems, originalPosition, newPosition);
            notifyDataSetChanged();
        }
    }
    /**
     * clear() already notifies once on the empty list; a second notification follows after init
     * refills it.
     */
    public void set(List<?> items) {
        clear();
        init(items);
        notifyDataSetChanged();
    }

    public void setColumnCount(int columnCount) {
        this.mColumnCount = columnCount;
        notifyDataSetChanged();
    }
}
