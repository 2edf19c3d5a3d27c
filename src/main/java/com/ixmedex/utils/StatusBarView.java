/*
 * A blank view whose height tracks the status bar. On Lollipop and later it records the top
 * system-window inset when insets are dispatched, then measures itself at that height with
 * whatever width the parent offers.
 */
package com.ixmedex.utils;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

public class StatusBarView extends View {

    private int statusBarHeight;

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the view be laid out under the status bar
            setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            statusBarHeight = insets.getSystemWindowInsetTop();
            // Consuming the insets keeps views later in the dispatch from receiving them.
            return insets.consumeSystemWindowInsets();
        }
        return insets;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Until insets arrive, or below Lollipop, the height stays 0.
        setMeasuredDimension(specWidthSize, statusBarHeight);
    }
}
