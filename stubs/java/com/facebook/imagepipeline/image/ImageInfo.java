// Stand-in for Fresco's ImageInfo (Fresco's pipeline needs native libraries a JVM cannot load).
package com.facebook.imagepipeline.image;

/**
 * Fresco's also has getQualityInfo.
 */
public interface ImageInfo {
    int getWidth();

    int getHeight();
}
