// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding), written from the
// app's databinding/*Binding classes: a binding hands out the root view it was bound to.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
