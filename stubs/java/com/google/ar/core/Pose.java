// Stand-in for ARCore's com.google.ar.core.Pose: a position and rotation in the world. The callers
// only hand it on, so it holds nothing.
package com.google.ar.core;

public class Pose {
}
