/*
 * Binds fragment_dash_board by finding each of its three include roots and handing each one to
 * that section's own binding class. The result nests those three bindings, so callers reach a
 * section's views through the section's field. Lookup goes in field order and stops at the first
 * include that is missing, throwing with that include's name.
 */
package com.syrezo.opk.tasker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrezo.opk.tasker.R;

/**
 * Binding for fragment_dash_board: the three dashboard sections, each an include with its own id.
 */
public final class FragmentDashBoardBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LayoutDashboardActivityBinding dashboardActivity;

  @NonNull
  public final LayoutSyncStatusBinding syncStatus;

  @NonNull
  public final LayoutTodayTasksBinding todayTasks;

  private FragmentDashBoardBinding(@NonNull NestedScrollView rootView,
      @NonNull LayoutDashboardActivityBinding dashboardActivity,
      @NonNull LayoutSyncStatusBinding syncStatus, @NonNull LayoutTodayTasksBinding todayTasks) {
    this.rootView = rootView;
    this.dashboardActivity = dashboardActivity;
    this.syncStatus = syncStatus;
    this.todayTasks = todayTasks;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashBoardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashBoardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dash_board, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashBoardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // An include's id replaces the id of the included layout's root, so each section is found
      // under the include id and bound by its own binding class.
      id = R.id.dashboard_activity;
      // findChildViewById searches the root's whole subtree, so the include may sit at any depth
      // inside the scroll view.
      View dashboardActivity = ViewBindings.findChildViewById(rootView, id);
      if (dashboardActivity == null) {
        break missingId;
      }
      // If a view inside this section is missing, the nested bind throws with that inner id rather
      // than one of the include ids checked here.
      LayoutDashboardActivityBinding binding_dashboardActivity =
          LayoutDashboardActivityBinding.bind(dashboardActivity);

      id = R.id.sync_status;
      View syncStatus = ViewBindings.findChildViewById(rootView, id);
      if (syncStatus == null) {
        break missingId;
      }
      LayoutSyncStatusBinding binding_syncStatus = LayoutSyncStatusBinding.bind(syncStatus);

      id = R.id.today_tasks;
      View todayTasks = ViewBindings.findChildViewById(rootView, id);
      if (todayTasks == null) {
        break missingId;
      }
      LayoutTodayTasksBinding binding_todayTasks = LayoutTodayTasksBinding.bind(todayTasks);

      // The root must be a NestedScrollView or this cast throws ClassCastException.
      return new FragmentDashBoardBinding((NestedScrollView) rootView, binding_dashboardActivity,
          binding_syncStatus, binding_todayTasks);
    }
    // id holds whichever include id was checked last, so the message names the first missing
    // section.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
