// Stand-in for com.bosong.frescozoomablelib.zoomable.DoubleTapGestureListener (not served): a double
// tap on the view zooms it to twice its size around the tap, or back to its size.
package com.bosong.frescozoomablelib.zoomable;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final float ZOOM = 2f;
    private final ZoomableDraweeView view;

    public DoubleTapGestureListener(ZoomableDraweeView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        float scale = view.isZoomed() ? 1f : ZOOM;
        view.setPivotX(event.getX());
        view.setPivotY(event.getY());
        view.setScaleX(scale);
        view.setScaleY(scale);
        return true;
    }
}
