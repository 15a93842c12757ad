/*
 * Loads a GLB model from a URL given in the intent and places it in an AR scene in two ways:
 * through a ModelHelper once a plane updates, and on each plane the user taps. onCreate starts the
 * asynchronous load in setModel, which stores the result in renderable. onResume creates the
 * ModelHelper once and registers updateListener, which hands renderable to the helper at the first
 * updated plane and then unregisters itself. onPause removes the listener, and onDestroy calls
 * clean on the helper.
 */
package com.syrezo.opk.tasker;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ar.core.Anchor;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.assets.RenderableSource;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.ux.ArFragment;
import com.google.ar.sceneform.ux.BaseArFragment;
import com.google.ar.sceneform.ux.TransformableNode;
import com.syrezo.opk.tasker.utils.ModelHelper;

public class arcoreActivity extends AppCompatActivity {

    ArFragment arFragment;

    private ModelRenderable renderable;
    private ModelHelper modelHelper;

    /**
     * Runs every frame; getArFrame is null until the session has produced a frame, and renderable
     * until the model has loaded, so the check waits for both.
     */
    private Scene.OnUpdateListener updateListener = (FrameTime time) -> {
        Frame frame = arFragment.getArSceneView().getArFrame();
        if (frame == null || renderable == null)
            return;

        // Any single updated plane is enough, and the loop body runs at most once because it
        // removes the listener and breaks. Since onResume registers the listener again, this can
        // repeat after each pause and resume.
        for (Plane plane : frame.getUpdatedTrackables(Plane.class)) {
            modelHelper.addObjectModel(renderable);
            removeUpdateListener();
            break;
        }
    };

    private void removeUpdateListener() {
        arFragment.getArSceneView().getScene().removeOnUpdateListener(updateListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        removeUpdateListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        modelHelper.clean();
    }

    private void setModel() {
        // Source URL of the GLB model, passed by the starting activity under the key fileGLB.
        String url = getIntent().getStringExtra("fileGLB");
        Log.e("url", url);
        ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading),true);
        // Loads asynchronously, with the model scaled to 0.2 and recentered on its root.
        // renderable stays null until thenAccept runs.
        ModelRenderable.builder()
                .setSource(this, RenderableSource.builder().setSource(this,
                        Uri.parse(url),
                        RenderableSource.SourceType.GLB)
                        .setScale(0.2f)
                        .setRecenterMode(RenderableSource.RecenterMode.ROOT)
                        .build())
                .build()
                .thenAccept(modelRenderable -> {
                    progress.dismiss();
                    renderable = modelRenderable;
                })
                .exceptionally(throwable -> {
                    progress.dismiss();
                    Toast toast = Toast.makeText(this, "Unable to load renderable " + url, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // Returning null ends the chain. renderable then stays null, so updateListener
                    // never gets past its check and taps create nodes with no loaded model.
                    return null;
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arcore);
        // setModel runs before arFragment is looked up, which works because setModel does not
        // touch the fragment.
        setModel();
        arFragment = (ArFragment) getSupportFragmentManager().findFragmentById(R.id.sceneform_ux_fragment);
        arFragment.setOnTapArPlaneListener(new BaseArFragment.OnTapArPlaneListener() {
            @Override
            public void onTapPlane(HitResult hitResult, Plane plane, MotionEvent motionEvent) {
                // Create anchor
                Anchor anchor = hitResult.createAnchor();
                // The anchor fixes the node to the tapped real-world point, so it stays in place
                // as tracking updates.
                AnchorNode anchorNode = new AnchorNode(anchor);

                createModel(anchorNode);
            }
        });
    }

    private void createModel(AnchorNode anchorNode) {
        // A TransformableNode lets the user move, rotate and scale the model through the
        // fragment's gestures, and selecting it makes it the active node.
        TransformableNode transformableNode = new TransformableNode(arFragment.getTransformationSystem());
        // Uses renderable as it is at tap time, which is null before the load finishes.
        transformableNode.setRenderable(renderable);
        transformableNode.setParent(anchorNode);

        arFragment.getArSceneView().getScene().addChild(anchorNode);
        transformableNode.select();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ModelHelper is created once and kept across resumes, and only after onCreate has
        // found arFragment.
        if (modelHelper == null)
            modelHelper = ModelHelper.with(arFragment, this);
        arFragment.getArSceneView().getScene().addOnUpdateListener(updateListener);
    }

}
