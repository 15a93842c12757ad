// Stand-in for Sceneform's com.google.ar.sceneform.rendering.ModelRenderable: a loaded 3D model.
// build() reads the source's bytes on a background thread (http(s) by URL, else through the
// ContentResolver), checks a GLB starts with the "glTF" magic, and completes the future on the main
// thread, or completes it exceptionally when the model cannot be read. Nothing is rendered.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.ar.sceneform.assets.RenderableSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CompletableFuture;

public class ModelRenderable {
    private ModelRenderable() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Context context;
        private RenderableSource source;

        public Builder setSource(Context context, RenderableSource source) {
            this.context = context.getApplicationContext();
            this.source = source;
            return this;
        }

        public CompletableFuture<ModelRenderable> build() {
            final CompletableFuture<ModelRenderable> future = new CompletableFuture<>();
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    check(read());
                    final ModelRenderable model = new ModelRenderable();
                    main.post(() -> future.complete(model));
                } catch (final IOException | RuntimeException e) {
                    main.post(() -> future.completeExceptionally(e));
                }
            }).start();
            return future;
        }

        private byte[] read() throws IOException {
            Uri uri = source.getUri();
            String scheme = String.valueOf(uri.getScheme());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = scheme.startsWith("http") ? new URL(uri.toString()).openStream()
                    : context.getContentResolver().openInputStream(uri)) {
                if (in == null) throw new IOException("Cannot open " + uri);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }

        private void check(byte[] data) throws IOException {
            if (source.getSourceType() == RenderableSource.SourceType.GLB
                    && (data.length < 12 || data[0] != 'g' || data[1] != 'l' || data[2] != 'T' || data[3] != 'F'))
                throw new IOException("Not a GLB model: " + source.getUri());
        }
    }
}
