/*
 * Wraps the inflated activity_draw_in_picture layout so callers reach its five child views as
 * typed, non-null fields instead of repeated findViewById calls. Both inflate overloads build the
 * view tree and pass it to bind. bind looks up each required id in turn and returns a binding
 * holding them all, or throws naming the first id it could not find.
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
 * Binding for activity_draw_in_picture: the drawing surface over the picture, the two pen colours,
 * reset and the button that saves the drawing.
 */
public final class ActivityDrawInPictureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnRed;

  @NonNull
  public final Button btnYellow;

  @NonNull
  public final Button check;

  @NonNull
  public final Button reset;

  @NonNull
  public final DrawingView signature;

  private ActivityDrawInPictureBinding(@NonNull LinearLayout rootView, @NonNull Button btnRed,
      @NonNull Button btnYellow, @NonNull Button check, @NonNull Button reset,
      @NonNull DrawingView signature) {
    this.rootView = rootView;
    this.btnRed = btnRed;
    this.btnYellow = btnYellow;
    this.check = check;
    this.reset = reset;
    this.signature = signature;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDrawInPictureBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout_ attributes from the XML are not resolved against
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDrawInPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, and attaching is done by hand below, so bind always
    // receives the layout's own root rather than the parent that inflate returns when it attaches.
    View root = inflater.inflate(R.layout.activity_draw_in_picture, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true, or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDrawInPictureBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a lookup that finds nothing breaks out with id still holding the id it was
    // looking for, so the single error path below can name that view.
    missingId: {
      id = R.id.btn_red;
      Button btnRed = ViewBindings.findChildViewById(rootView, id);
      if (btnRed == null) {
        break missingId;
      }

      id = R.id.btn_yellow;
      Button btnYellow = ViewBindings.findChildViewById(rootView, id);
      if (btnYellow == null) {
        break missingId;
      }

      id = R.id.check;
      Button check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      id = R.id.reset;
      Button reset = ViewBindings.findChildViewById(rootView, id);
      if (reset == null) {
        break missingId;
      }

      id = R.id.signature;
      DrawingView signature = ViewBindings.findChildViewById(rootView, id);
      if (signature == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; a different root type throws
      // ClassCastException here.
      return new ActivityDrawInPictureBinding((LinearLayout) rootView, btnRed, btnYellow, check,
          reset, signature);
    }
    // getResourceName turns the int id into its full resource name, of the form
    // package:id/btn_red, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
