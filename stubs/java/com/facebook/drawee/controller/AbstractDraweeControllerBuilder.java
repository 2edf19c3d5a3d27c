// Stand-in for Fresco's AbstractDraweeControllerBuilder (Fresco's pipeline needs native libraries a
// JVM cannot load).
package com.facebook.drawee.controller;

import android.net.Uri;

public abstract class AbstractDraweeControllerBuilder<BUILDER extends AbstractDraweeControllerBuilder<BUILDER, INFO>, INFO> {

    protected Uri uri;
    protected ControllerListener<? super INFO> controllerListener;
    protected boolean autoPlayAnimations;

    @SuppressWarnings("unchecked")
    private BUILDER self() {
        return (BUILDER) this;
    }

    public BUILDER setUri(Uri uri) {
        this.uri = uri;
        return self();
    }

    /**
     * The caller context is dropped, while Fresco hands it to its image pipeline.
     */
    public BUILDER setCallerContext(Object callerContext) {
        return self();
    }

    public BUILDER setControllerListener(ControllerListener<? super INFO> controllerListener) {
        this.controllerListener = controllerListener;
        return self();
    }

    public BUILDER setAutoPlayAnimations(boolean autoPlayAnimations) {
        this.autoPlayAnimations = autoPlayAnimations;
        return self();
    }

    public abstract AbstractDraweeController build();
}
