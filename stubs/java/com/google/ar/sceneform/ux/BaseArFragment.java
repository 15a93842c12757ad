// Stand-in for Sceneform UX's com.google.ar.sceneform.ux.BaseArFragment: an androidx Fragment showing an
// ArSceneView (here an empty view), with the TransformationSystem for its nodes and the tap-on-plane
// listener. No plane is ever detected (see ArSceneView), so no tap reaches the listener.
package com.google.ar.sceneform.ux;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.sceneform.ArSceneView;

public abstract class BaseArFragment extends Fragment {
    public interface OnTapArPlaneListener {
        void onTapPlane(HitResult hitResult, Plane plane, MotionEvent motionEvent);
    }

    private final TransformationSystem transformationSystem = new TransformationSystem();
    private ArSceneView arSceneView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getArSceneView();
    }

    public ArSceneView getArSceneView() {
        if (arSceneView == null) arSceneView = new ArSceneView(requireContext());
        return arSceneView;
    }

    public TransformationSystem getTransformationSystem() {
        return transformationSystem;
    }

    /** No plane is ever detected, so no tap comes and the listener is not kept. */
    public void setOnTapArPlaneListener(OnTapArPlaneListener listener) {
    }
}
