// Stand-in for Sceneform's com.google.ar.sceneform.NodeParent (com.google.ar.sceneform:core): holds child nodes.
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class NodeParent {
    private final List<Node> children = new ArrayList<>();

    /** Moves node under this parent (out of its former one). */
    public void addChild(Node node) {
        if (node.parent == this) return;
        if (node.parent != null) node.parent.removeChild(node);
        children.add(node);
        node.parent = this;
    }

    public void removeChild(Node node) {
        if (children.remove(node)) node.parent = null;
    }

    public List<Node> getChildren() {
        return Collections.unmodifiableList(children);
    }
}
