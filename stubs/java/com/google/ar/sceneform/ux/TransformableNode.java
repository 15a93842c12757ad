// Stand-in for Sceneform UX's com.google.ar.sceneform.ux.TransformableNode: a node the user can move,
// rotate and scale once selected in its TransformationSystem.
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

public class TransformableNode extends Node {
    private final TransformationSystem transformationSystem;

    public TransformableNode(TransformationSystem transformationSystem) {
        this.transformationSystem = transformationSystem;
    }

    public boolean select() {
        return transformationSystem.selectNode(this);
    }
}
