// Stand-in for Sceneform's com.google.ar.sceneform.Node: a scene-graph node that may carry a model.
// Nothing is rendered, so a node keeps neither its parent nor its model.
package com.google.ar.sceneform;

import com.google.ar.sceneform.rendering.ModelRenderable;

public class Node extends NodeParent {
    /** Attaches this node under parent, or detaches it when parent is null. */
    public void setParent(NodeParent parent) {
    }

    public void setRenderable(ModelRenderable renderable) {
    }
}
