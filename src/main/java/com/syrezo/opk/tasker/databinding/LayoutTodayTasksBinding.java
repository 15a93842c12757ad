/*
 * Binds the layout_today_tasks section: a view-all button, a RecyclerView list inside a tasks
 * container, an empty-state group with an image and text, a title text and the root
 * ConstraintLayout. Inflation and binding follow one path, with both inflate overloads ending in
 * bind. bind finds seven children beneath the root in order and returns the holder. The list and
 * the empty-state views are all required, so the layout must contain both.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrezo.opk.tasker.R;

public final class LayoutTodayTasksBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnViewAll;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final LinearLayout containerNoTasks;

  @NonNull
  public final ImageView ivNoTasks;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final RelativeLayout tasksContainer;

  @NonNull
  public final TextView tvNoTasks;

  @NonNull
  public final TextView tvTodayTasks;

  private LayoutTodayTasksBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnViewAll, @NonNull ConstraintLayout container,
      @NonNull LinearLayout containerNoTasks, @NonNull ImageView ivNoTasks,
      @NonNull RecyclerView rvList, @NonNull RelativeLayout tasksContainer,
      @NonNull TextView tvNoTasks, @NonNull TextView tvTodayTasks) {
    this.rootView = rootView;
    this.btnViewAll = btnViewAll;
    this.container = container;
    this.containerNoTasks = containerNoTasks;
    this.ivNoTasks = ivNoTasks;
    this.rvList = rvList;
    this.tasksContainer = tasksContainer;
    this.tvNoTasks = tvNoTasks;
    this.tvTodayTasks = tvTodayTasks;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTodayTasksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTodayTasksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the call returns the new root, not parent, so bind gets the right
    // view; the manual addView that follows needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_today_tasks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTodayTasksBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Breaking out of this labeled block skips the return and lands on the error path, with id set
    // to the failed lookup.
    missingId: {
      id = R.id.btn_view_all;
      AppCompatButton btnViewAll = ViewBindings.findChildViewById(rootView, id);
      if (btnViewAll == null) {
        break missingId;
      }

      // container is the root itself, cast rather than looked up; findChildViewById searches only
      // beneath the root, so it could not find it.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.container_no_tasks;
      LinearLayout containerNoTasks = ViewBindings.findChildViewById(rootView, id);
      if (containerNoTasks == null) {
        break missingId;
      }

      id = R.id.iv_no_tasks;
      ImageView ivNoTasks = ViewBindings.findChildViewById(rootView, id);
      if (ivNoTasks == null) {
        break missingId;
      }

      id = R.id.rv_list;
      // The cast is unchecked: a view under rv_list that is not a RecyclerView throws
      // ClassCastException here rather than giving a null result.
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.tasks_container;
      RelativeLayout tasksContainer = ViewBindings.findChildViewById(rootView, id);
      if (tasksContainer == null) {
        break missingId;
      }

      id = R.id.tv_no_tasks;
      TextView tvNoTasks = ViewBindings.findChildViewById(rootView, id);
      if (tvNoTasks == null) {
        break missingId;
      }

      id = R.id.tv_today_tasks;
      TextView tvTodayTasks = ViewBindings.findChildViewById(rootView, id);
      if (tvTodayTasks == null) {
        break missingId;
      }

      // The root is cast again for the typed constructor parameter, so container and getRoot()
      // return the same object.
      return new LayoutTodayTasksBinding((ConstraintLayout) rootView, btnViewAll, container,
          containerNoTasks, ivNoTasks, rvList, tasksContainer, tvNoTasks, tvTodayTasks);
    }
    // The message names the missing view by its full resource name; views after it in the order
    // above were never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
