/*
 * Gesture callbacks for a HorizontialListView: down and fling go back to the list's own methods,
 * drags add to its scrollX offset and ask for a layout, and confirmed taps are mapped to an
 * adapter position. scrollX is changed while holding the list's monitor, the same lock
 * HorizontialListDataObserver holds when it sets needsReset.
 */
package com.norveza.activity.viewport;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The touch handling of a {@link HorizontialListView}: drag and fling scroll it, a tap on an
 * item goes to its item-click listener.
 */
class HorizontialListGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final HorizontialListView listView;

    HorizontialListGestureListener(HorizontialListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return listView.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return listView.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        synchronized (listView) {
            // distanceX is the previous x minus the current x, so a finger moving left gives a
            // positive value and raises scrollX.
            listView.scrollX += (int) distanceX;
        }
        listView.requestLayout();
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Rect rect = new Rect();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            rect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            if (rect.contains((int) e.getX(), (int) e.getY())) {
                // Child 0 holds the item after leftIndex; with leftIndex -1, the third child (i =
                // 2) is position 2.
                int position = listView.leftIndex + 1 + i;
                if (listView.onItemClickListener != null) {
                    listView.onItemClickListener.onItemClick(listView, child, position,
                            listView.adapter.getItemId(position));
                }
                // Only the first child that contains the tap is reported; a tap between children
                // still returns true.
                break;
            }
        }
        return true;
    }
}
