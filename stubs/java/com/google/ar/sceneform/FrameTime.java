// Stand-in for Sceneform's com.google.ar.sceneform.FrameTime: the time of a frame, given to
// Scene.OnUpdateListener. Nothing is rendered here, so no frame comes.
package com.google.ar.sceneform;

public class FrameTime {
}
