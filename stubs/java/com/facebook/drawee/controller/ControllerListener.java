// Stand-in for Fresco's ControllerListener (Fresco's pipeline needs native libraries a JVM cannot load).
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

/**
 * Fresco declares four more callbacks.
 */
public interface ControllerListener<INFO> {
    void onFinalImageSet(String id, INFO imageInfo, Animatable animatable);

    void onFailure(String id, Throwable throwable);
}
