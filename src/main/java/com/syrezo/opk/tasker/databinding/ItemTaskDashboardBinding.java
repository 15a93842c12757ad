/*
 * Turns the item_task_dashboard layout into a holder of typed views: a detail image button, an
 * icon, a title, an inner RelativeLayout and the root LinearLayout. Both inflate overloads end in
 * bind, and bind can also be called on a view inflated elsewhere. It resolves each required child
 * beneath the root in a fixed order and either returns the holder or throws at the first child it
 * cannot find. container and getRoot() name the same root object.
 */
package com.syrezo.opk.tasker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrezo.opk.tasker.R;

public final class ItemTaskDashboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton btnDetail;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final RelativeLayout layout;

  @NonNull
  public final TextView title;

  private ItemTaskDashboardBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton btnDetail, @NonNull LinearLayout container,
      @NonNull ImageView icon, @NonNull RelativeLayout layout, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnDetail = btnDetail;
    this.container = container;
    this.icon = icon;
    this.layout = layout;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTaskDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTaskDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the call returns the new root rather than parent, which
    // is the view bind needs; parent is still passed so the root gets layout parameters from it.
    // When attachToParent is true, parent must not be null, or addView throws.
    View root = inflater.inflate(R.layout.item_task_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTaskDashboardBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_detail;
      AppCompatImageButton btnDetail = ViewBindings.findChildViewById(rootView, id);
      if (btnDetail == null) {
        break missingId;
      }

      // The root itself is the container, so it is cast rather than searched for; a root that is
      // not a LinearLayout fails here with ClassCastException.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.layout;
      RelativeLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemTaskDashboardBinding((LinearLayout) rootView, btnDetail, container, icon,
          layout, title);
    }
    // Only a break reaches this point, with id holding the lookup that failed, and getResourceName
    // turns it into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
