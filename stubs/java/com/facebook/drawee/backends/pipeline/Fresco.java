// Stand-in for Fresco's entry point (Fresco's pipeline needs native libraries a JVM cannot load).
// The drawee views load their images through Picasso; initialize has nothing to set up.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    /**
     * Unlike Fresco, this sets up no image pipeline.
     */
    public static void initialize(Context context) {
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
