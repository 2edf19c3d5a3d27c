// Stand-in for Fresco's AbstractDraweeController (Fresco's pipeline needs native libraries a JVM
// cannot load). A drawee view given this controller loads the URI into itself through Picasso (a
// served library); the listener then gets onFinalImageSet with the image's size, or onFailure.
// Picasso shows a GIF's first frame only, so the Animatable handed on is null unless the drawable
// is one (started when the builder asked for autoplay). Without a Picasso singleton (its provider
// not started) the load fails.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.imagepipeline.image.ImageInfo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class AbstractDraweeController {

    private static int lastId;
    private final String id = String.valueOf(lastId++);
    private final Uri uri;
    private final ControllerListener<? super ImageInfo> listener;
    private final boolean autoPlay;

    public AbstractDraweeController(Uri uri, ControllerListener<? super ImageInfo> listener, boolean autoPlay) {
        this.uri = uri;
        this.listener = listener;
        this.autoPlay = autoPlay;
    }

    /** Called by the drawee view that this controller is set on (main thread). */
    public void load(final ImageView view) {
        try {
            if (uri == null) throw new IllegalArgumentException("No image URI");
            Picasso.get().load(uri).into(view, new Callback() {
                @Override
                public void onSuccess() {
                    final Drawable drawable = view.getDrawable();
                    Animatable animatable = drawable instanceof Animatable ? (Animatable) drawable : null;
                    if (autoPlay && animatable != null) animatable.start();
                    // Fresco reports every finished request through onFinalImageSet or onFailure;
                    // here a view left without a drawable gets neither.
                    if (listener == null || drawable == null) return;
                    listener.onFinalImageSet(id, new ImageInfo() {
                        @Override
                        public int getWidth() {
                            return drawable.getIntrinsicWidth();
                        }

                        @Override
                        public int getHeight() {
                            return drawable.getIntrinsicHeight();
                        }
                    }, animatable);
                }

                @Override
                public void onError(Exception e) {
                    if (listener != null) listener.onFailure(id, e);
                }
            });
        } catch (RuntimeException e) {
            if (listener != null) listener.onFailure(id, e);
        }
    }
}
