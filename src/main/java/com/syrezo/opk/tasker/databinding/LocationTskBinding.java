/*
 * Binds the location_tsk layout: a LinearLayout root holding a MaterialButton, an osmdroid MapView
 * and an EditText. The inflate overloads create the tree and pass its root to bind, which resolves
 * the three children in order and throws a NullPointerException naming the first one that is
 * absent.
 */
package com.syrezo.opk.tasker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.syrezo.opk.tasker.R;

import org.osmdroid.views.MapView;

public final class LocationTskBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton locationbtn;

  /**
   * The binding only holds the osmdroid MapView; nothing here configures it.
   */
  @NonNull
  public final MapView map;

  /**
   * Typed as EditText, so callers can read and change its content through this field.
   */
  @NonNull
  public final EditText text;

  private LocationTskBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton locationbtn, @NonNull MapView map, @NonNull EditText text) {
    this.rootView = rootView;
    this.locationbtn = locationbtn;
    this.map = map;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationTskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationTskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the new root, not parent, comes back for bind; parent only supplies
    // layout parameters.
    View root = inflater.inflate(R.layout.location_tsk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationTskBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.locationbtn;
      MaterialButton locationbtn = ViewBindings.findChildViewById(rootView, id);
      if (locationbtn == null) {
        break missingId;
      }

      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.text;
      EditText text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root; any other class throws ClassCastException here.
      return new LocationTskBinding((LinearLayout) rootView, locationbtn, map, text);
    }
    // Only a break reaches here, with id set to the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
