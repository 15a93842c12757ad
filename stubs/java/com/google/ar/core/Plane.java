// Stand-in for ARCore's com.google.ar.core.Plane: a detected surface with its centre pose. Without a
// camera none is detected (see Frame), so none is made in a run.
package com.google.ar.core;

public class Plane {
    private final Pose centerPose;

    public Plane(Pose centerPose) {
        this.centerPose = centerPose;
    }

    public Pose getCenterPose() {
        return centerPose;
    }

    public Anchor createAnchor(Pose pose) {
        return new Anchor(pose);
    }
}
