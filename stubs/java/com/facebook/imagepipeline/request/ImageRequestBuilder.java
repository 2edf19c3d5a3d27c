// Stand-in for Fresco's ImageRequestBuilder (Fresco's pipeline needs native libraries a JVM cannot load).
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequestBuilder {

    private final Uri sourceUri;

    private ImageRequestBuilder(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    /**
     * Unlike Fresco, this accepts a null source.
     */
    public ImageRequest build() {
        return new ImageRequest(sourceUri);
    }
}
