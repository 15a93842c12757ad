// Stand-in for ARCore's com.google.ar.core.TrackingState: whether an Anchor is still tracked.
package com.google.ar.core;

public enum TrackingState {
    TRACKING, PAUSED, STOPPED
}
