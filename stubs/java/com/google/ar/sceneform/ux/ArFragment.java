// Stand-in for Sceneform UX's com.google.ar.sceneform.ux.ArFragment, the fragment the app's layout
// declares (activity_arcore, id sceneform_ux_fragment). All of it is in BaseArFragment.
package com.google.ar.sceneform.ux;

public class ArFragment extends BaseArFragment {
}
