// Stand-in for Fresco's DraweeView (Fresco's pipeline needs native libraries a JVM cannot load):
// an ImageView that shows what its controller loads and keeps an aspect ratio (width / height)
// for the side its layout params leave to wrap_content.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.controller.AbstractDraweeController;

public class DraweeView extends ImageView {

    private float aspectRatio;

    public DraweeView(Context context) {
        super(context);
    }

    public DraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fresco instead starts the load once the view is attached.
     */
    public void setController(AbstractDraweeController controller) {
        if (controller != null) controller.load(this);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (aspectRatio <= 0 || params == null) return;
        // Fresco also adjusts a side laid out as 0 and excludes padding.
        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() / aspectRatio));
        } else if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension((int) (getMeasuredHeight() * aspectRatio), getMeasuredHeight());
        }
    }
}
