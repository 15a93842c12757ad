/*
 * Gives typed access to the two required views of activity_signature. inflate builds the tree and
 * hands it to bind, which either returns a binding with both views or throws for the first one it
 * could not find.
 */
package com.syrezo.opk.tasker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrezo.opk.tasker.R;
import com.syrezo.opk.tasker.component.DrawingView;

/**
 * Binding for activity_signature: the drawing surface and the button that saves it.
 */
public final class ActivitySignatureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button check;

  @NonNull
  public final DrawingView signature;

  private ActivitySignatureBinding(@NonNull LinearLayout rootView, @NonNull Button check,
      @NonNull DrawingView signature) {
    this.rootView = rootView;
    this.check = check;
    this.signature = signature;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view by hand below, so bind gets the layout root
    // itself; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_signature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignatureBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup jumps past the return with id set to the missing view's id, which the
    // error path then names.
    missingId: {
      id = R.id.check;
      Button check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      id = R.id.signature;
      DrawingView signature = ViewBindings.findChildViewById(rootView, id);
      if (signature == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new ActivitySignatureBinding((LinearLayout) rootView, check, signature);
    }
    // The message names the id that was searched last, which is the first one found missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
