// Stand-in for Fresco's SimpleDraweeView (Fresco's pipeline needs native libraries a JVM cannot load).
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Unlike Fresco's, this one offers no setImageURI.
 */
public class SimpleDraweeView extends DraweeView {

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
