// Stand-in for Sceneform's com.google.ar.sceneform.Node: a scene-graph node that may carry a model.
// Nothing is rendered; the graph is kept so callers can place and remove nodes.
package com.google.ar.sceneform;

import com.google.ar.sceneform.rendering.ModelRenderable;

public class Node extends NodeParent {
    NodeParent parent;
    private ModelRenderable renderable;

    /** Attaches this node under parent, or detaches it when parent is null. */
    public void setParent(NodeParent parent) {
        if (parent != null) parent.addChild(this);
        else if (this.parent != null) this.parent.removeChild(this);
    }

    public void setRenderable(ModelRenderable renderable) {
        this.renderable = renderable;
    }
}
