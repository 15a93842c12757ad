// Stand-in for Sceneform's com.google.ar.sceneform.NodeParent (com.google.ar.sceneform:core): the
// parent of nodes. Nothing is rendered, so no scene graph is kept.
package com.google.ar.sceneform;

public abstract class NodeParent {
    public void addChild(Node node) {
    }
}
