// Stand-in for ARCore's com.google.ar.core.Anchor: a fixed pose in the world. Nothing is tracked
// here, so detaching has nothing to stop.
package com.google.ar.core;

public class Anchor {
    public Anchor(Pose pose) {
    }

    public void detach() {
    }
}
