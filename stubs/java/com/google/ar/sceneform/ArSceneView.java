// Stand-in for Sceneform's com.google.ar.sceneform.ArSceneView: here a plain empty view holding the
// Scene. No camera, so no frame: getArFrame() is null, and no plane is ever detected.
package com.google.ar.sceneform;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.google.ar.core.Frame;

public class ArSceneView extends FrameLayout {
    private final Scene scene = new Scene();

    public ArSceneView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public Scene getScene() {
        return scene;
    }

    public Frame getArFrame() {
        return null;
    }
}
