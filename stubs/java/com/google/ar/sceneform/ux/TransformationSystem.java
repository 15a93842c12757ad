// Stand-in for Sceneform UX's com.google.ar.sceneform.ux.TransformationSystem: selects the
// TransformableNode that gestures would move. No gesture comes here, so the choice is not kept.
package com.google.ar.sceneform.ux;

public class TransformationSystem {
    public boolean selectNode(TransformableNode node) {
        return true;
    }
}
