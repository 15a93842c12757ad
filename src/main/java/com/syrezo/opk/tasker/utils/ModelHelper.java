package com.syrezo.opk.tasker.utils;

import android.app.Activity;

import com.google.ar.core.Anchor;
import com.google.ar.core.Frame;
import com.google.ar.core.Plane;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.ux.ArFragment;
import com.google.ar.sceneform.ux.TransformableNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Places a model in an AR fragment's scene without a tap: on the centre of a plane the current
 * frame has just detected. clean() takes every placed model out again.
 */
public class ModelHelper {
    private final ArFragment arFragment;
    private final Activity activity;
    private final List<AnchorNode> anchorNodes = new ArrayList<>();

    private ModelHelper(ArFragment arFragment, Activity activity) {
        this.arFragment = arFragment;
        this.activity = activity;
    }

    public static ModelHelper with(ArFragment arFragment, Activity activity) {
        return new ModelHelper(arFragment, activity);
    }

    /**
     * Anchors the model at the centre of the first plane updated in the current frame, as a node
     * the user can move. Does nothing while the model is still loading (null) or without a plane.
     */
    public void addObjectModel(ModelRenderable renderable) {
        if (renderable == null)
            return;
        Frame frame = arFragment.getArSceneView().getArFrame();
        if (frame == null)
            return;
        for (Plane plane : frame.getUpdatedTrackables(Plane.class)) {
            Anchor anchor = plane.createAnchor(plane.getCenterPose());
            AnchorNode anchorNode = new AnchorNode(anchor);
            TransformableNode transformableNode = new TransformableNode(arFragment.getTransformationSystem());
            transformableNode.setRenderable(renderable);
            transformableNode.setParent(anchorNode);
            arFragment.getArSceneView().getScene().addChild(anchorNode);
            transformableNode.select();
            anchorNodes.add(anchorNode);
            break;
        }
    }

    /**
     * Removes the placed models from the scene and releases their anchors.
     */
    public void clean() {
        for (AnchorNode anchorNode : anchorNodes) {
            anchorNode.setParent(null);
            if (anchorNode.getAnchor() != null)
                anchorNode.getAnchor().detach();
        }
        anchorNodes.clear();
    }
}
