// Stand-in for ARCore's com.google.ar.core.HitResult: where a tap met a plane; anchors a pose there.
package com.google.ar.core;

public class HitResult {
    private final Pose hitPose;

    public HitResult(Pose hitPose) {
        this.hitPose = hitPose;
    }

    public Anchor createAnchor() {
        return new Anchor(hitPose);
    }
}
