// Stand-in for Sceneform UX's com.google.ar.sceneform.ux.TransformationSystem: keeps which
// TransformableNode is selected (the one gestures would move).
package com.google.ar.sceneform.ux;

public class TransformationSystem {
    private TransformableNode selectedNode;

    public boolean selectNode(TransformableNode node) {
        selectedNode = node;
        return true;
    }

    public TransformableNode getSelectedNode() {
        return selectedNode;
    }
}
