/*
 * Lets the user drag grid cells into a new order. startEditMode records the picked position and
 * tells the drag listener. onTouchEvent then reacts to each move over another cell: it asks the
 * adapter to reorder, reports the old and new positions, and follows the item to its new place. Up
 * or cancel ends the drag and tells the drop listener. During a drag the adapter must be an
 * AbstractDynamicGridAdapter, because it is cast to one.
 */
package com.GalnoVik.Gallary.config;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

import com.GalnoVik.Gallary.Adapters.AbstractDynamicGridAdapter;

/**
 * A grid whose cells can be dragged to new places. startEditMode picks a cell up; while the finger
 * moves, the cell under it trades places with the dragged one; lifting the finger drops it.
 */
public class DynamicGridView extends GridView {
    private OnDragListener mDragListener;
    private OnDropListener mDropListener;
    private boolean mEditMode = false;
    private int mDragPosition = AdapterView.INVALID_POSITION;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(OnDragListener dragListener) {
        mDragListener = dragListener;
    }

    public void setOnDropListener(OnDropListener dropListener) {
        mDropListener = dropListener;
    }

    public void startEditMode(int position) {
        mEditMode = true;
        mDragPosition = position;
        if (mDragListener != null) {
            mDragListener.onDragStarted(position);
        }
    }

    public void stopEditMode() {
        mEditMode = false;
        mDragPosition = AdapterView.INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside a drag, touches get the grid's normal handling. After a drop mEditMode stays
        // true but mDragPosition is invalid, so later gestures also come here until startEditMode
        // is called again.
        if (!mEditMode || mDragPosition == AdapterView.INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                if (target != AdapterView.INVALID_POSITION && target != mDragPosition) {
                    ((AbstractDynamicGridAdapter) getAdapter()).reorderItems(mDragPosition, target);
                    if (mDragListener != null) {
                        mDragListener.onDragPositionsChanged(mDragPosition, target);
                    }
                    // Tracking the item's new place makes the next move reorder from there.
                    // Dragging from 0 over 2 and then 3 gives reorderItems(0,2) and then
                    // reorderItems(2,3).
                    mDragPosition = target;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragPosition = AdapterView.INVALID_POSITION;
                if (mDropListener != null) {
                    mDropListener.onActionDrop();
                }
                break;
        }
        // Every event of a drag is consumed, so the grid's own touch handling does not run while a
        // cell is held.
        return true;
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }
}
