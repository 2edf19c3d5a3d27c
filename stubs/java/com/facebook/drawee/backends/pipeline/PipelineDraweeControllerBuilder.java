// Stand-in for Fresco's PipelineDraweeControllerBuilder (Fresco's pipeline needs native libraries a
// JVM cannot load).
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.imagepipeline.image.ImageInfo;

public class PipelineDraweeControllerBuilder extends AbstractDraweeControllerBuilder<PipelineDraweeControllerBuilder, ImageInfo> {

    @Override
    public AbstractDraweeController build() {
        return new AbstractDraweeController(uri, controllerListener, autoPlayAnimations);
    }
}
