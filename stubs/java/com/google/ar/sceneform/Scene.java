// Stand-in for Sceneform's com.google.ar.sceneform.Scene: the root of the nodes shown in an ArSceneView,
// with per-frame update listeners. Nothing is rendered, so no frame comes and no listener is kept.
package com.google.ar.sceneform;

public class Scene extends NodeParent {
    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    public void addOnUpdateListener(OnUpdateListener listener) {
    }

    public void removeOnUpdateListener(OnUpdateListener listener) {
    }
}
