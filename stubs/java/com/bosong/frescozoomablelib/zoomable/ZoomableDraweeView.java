// Stand-in for com.bosong.frescozoomablelib.zoomable.ZoomableDraweeView (not served): a drawee view
// that hands touches to its tap listener (a double tap zooms, see DoubleTapGestureListener) and,
// while not zoomed, follows a downward drag and tells the swipe-down listener how far it went.
// The library's own name for the swipe-down listener type is not known here: it is
// OnSwipeDownListener below.
package com.bosong.frescozoomablelib.zoomable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.view.DraweeView;

public class ZoomableDraweeView extends DraweeView {

    public interface OnSwipeDownListener {
        /** During the drag: how far (px) the view follows the finger down. */
        void onSwipeDownMove(float viewTranslation);

        /** On release: how far (px) the drag went down. */
        void onSwipeDownRelease(float progress);
    }

    private GestureDetector tapDetector;
    private OnSwipeDownListener swipeDownListener;
    private float downY;

    public ZoomableDraweeView(Context context) {
        super(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTapListener(GestureDetector.SimpleOnGestureListener tapListener) {
        tapDetector = new GestureDetector(getContext(), tapListener);
        tapDetector.setOnDoubleTapListener(tapListener);
    }

    public void setSwipeDownListener(OnSwipeDownListener swipeDownListener) {
        this.swipeDownListener = swipeDownListener;
    }

    boolean isZoomed() {
        return getScaleX() > 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tapDetector != null) tapDetector.onTouchEvent(event);
        float drag = Math.max(0, event.getRawY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isZoomed()) {
                    setTranslationY(drag);
                    if (swipeDownListener != null) swipeDownListener.onSwipeDownMove(drag);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isZoomed() && getTranslationY() > 0) {
                    setTranslationY(0);
                    if (swipeDownListener != null) swipeDownListener.onSwipeDownRelease(drag);
                }
                break;
        }
        return true;
    }
}
