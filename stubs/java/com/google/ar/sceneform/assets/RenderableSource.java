// Stand-in for Sceneform's com.google.ar.sceneform.assets.RenderableSource: where a model comes from
// (a Uri and its format). ModelRenderable reads it.
package com.google.ar.sceneform.assets;

import android.content.Context;
import android.net.Uri;

public class RenderableSource {
    public enum SourceType {GLB, GLTF2}

    public enum RecenterMode {NONE, CENTER, ROOT}

    private final Uri uri;
    private final SourceType sourceType;

    private RenderableSource(Builder builder) {
        uri = builder.uri;
        sourceType = builder.sourceType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Uri getUri() {
        return uri;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public static final class Builder {
        private Uri uri;
        private SourceType sourceType;

        public Builder setSource(Context context, Uri uri, SourceType sourceType) {
            this.uri = uri;
            this.sourceType = sourceType;
            return this;
        }

        /** Nothing is rendered here, so scale and recentring change nothing. */
        public Builder setScale(float scale) {
            return this;
        }

        public Builder setRecenterMode(RecenterMode recenterMode) {
            return this;
        }

        public RenderableSource build() {
            return new RenderableSource(this);
        }
    }
}
