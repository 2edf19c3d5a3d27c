/*
 * Watches every touch that reaches a RecyclerView. When a gesture detector recognises a single tap
 * over a child view, it reports that child and its adapter position to the callback. It only
 * observes: interception is always refused, so the list still scrolls and the children still
 * receive their own touches.
 */
package com.ixmedex.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns a tap on a child of a RecyclerView into onItemClick(child, adapter position). Scrolls and
 * flings are left to the list.
 */
public class ItemClickTouchListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickCallback {
        void onItemClick(View view, int position);
    }

    private ItemClickCallback callback;
    /**
     * Returning true from onSingleTapUp makes the detector's onTouchEvent return true as a tap
     * lifts; drags past the touch slop and long presses never return true.
     */
    private GestureDetector gestureDetector;

    public ItemClickTouchListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // The detector is fed only while the finger is over a child and a callback exists, so a
        // tap that starts or ends over a gap between items is not reported.
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && callback != null && gestureDetector.onTouchEvent(e)) {
            // The adapter position indexes the adapter's data even while a layout pass is pending.
            int position = view.getChildAdapterPosition(child);
            // NO_POSITION comes for a child whose item was just removed or is not yet bound; such
            // taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
                callback.onItemClick(child, position);
            }
        }
        // Always false, so the list never hands the gesture over and onTouchEvent below is never
        // called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
