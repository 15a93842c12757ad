/*
 * Binds the layout_dashboard_activity view tree, exposing a custom BarChart, a filter button,
 * previous and next image buttons, chart and KPI containers, a no-KPI container with its message,
 * and activity and week labels. Construction goes through inflate, which inflates with the
 * parent's layout parameters and hands the root to bind, or through bind on a view that is already
 * inflated. bind checks ten children in a fixed order and stops at the first absent one, so any
 * later child is not looked up at all. The root ConstraintLayout is exposed both by getRoot() and
 * as container.
 */
package com.syrezo.opk.tasker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrezo.opk.tasker.R;
import com.syrezo.opk.tasker.chartBar.BarChart;

public final class LayoutDashboardActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * If the view under barChart is not this project's BarChart class, the assignment in bind throws
   * ClassCastException instead of producing null.
   */
  @NonNull
  public final BarChart barChart;

  @NonNull
  public final AppCompatButton btnFilter;

  @NonNull
  public final AppCompatImageButton btnNext;

  @NonNull
  public final AppCompatImageButton btnPrevious;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final RelativeLayout containerChart;

  @NonNull
  public final RelativeLayout containerKpi;

  @NonNull
  public final LinearLayout containerNoKpi;

  @NonNull
  public final TextView tvActivity;

  @NonNull
  public final TextView tvNoKpi;

  @NonNull
  public final TextView tvWeek;

  private LayoutDashboardActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull BarChart barChart, @NonNull AppCompatButton btnFilter,
      @NonNull AppCompatImageButton btnNext, @NonNull AppCompatImageButton btnPrevious,
      @NonNull ConstraintLayout container, @NonNull RelativeLayout containerChart,
      @NonNull RelativeLayout containerKpi, @NonNull LinearLayout containerNoKpi,
      @NonNull TextView tvActivity, @NonNull TextView tvNoKpi, @NonNull TextView tvWeek) {
    this.rootView = rootView;
    this.barChart = barChart;
    this.btnFilter = btnFilter;
    this.btnNext = btnNext;
    this.btnPrevious = btnPrevious;
    this.container = container;
    this.containerChart = containerChart;
    this.containerKpi = containerKpi;
    this.containerNoKpi = containerNoKpi;
    this.tvActivity = tvActivity;
    this.tvNoKpi = tvNoKpi;
    this.tvWeek = tvWeek;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDashboardActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDashboardActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the new root itself, which bind must receive;
    // parent only lends layout parameters. A true attachToParent with a null parent makes addView
    // throw.
    View root = inflater.inflate(R.layout.layout_dashboard_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDashboardActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A labeled block: any failed lookup breaks straight to the error path after it, while a
    // complete set of views reaches the return inside it.
    missingId: {
      id = R.id.barChart;
      BarChart barChart = ViewBindings.findChildViewById(rootView, id);
      if (barChart == null) {
        break missingId;
      }

      id = R.id.btn_filter;
      AppCompatButton btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.btnNext;
      AppCompatImageButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnPrevious;
      AppCompatImageButton btnPrevious = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevious == null) {
        break missingId;
      }

      // The container is the root itself, so it is cast rather than looked up, since
      // findChildViewById searches only the root's children and their descendants.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.container_chart;
      RelativeLayout containerChart = ViewBindings.findChildViewById(rootView, id);
      if (containerChart == null) {
        break missingId;
      }

      id = R.id.container_kpi;
      RelativeLayout containerKpi = ViewBindings.findChildViewById(rootView, id);
      if (containerKpi == null) {
        break missingId;
      }

      id = R.id.container_no_kpi;
      LinearLayout containerNoKpi = ViewBindings.findChildViewById(rootView, id);
      if (containerNoKpi == null) {
        break missingId;
      }

      id = R.id.tv_activity;
      TextView tvActivity = ViewBindings.findChildViewById(rootView, id);
      if (tvActivity == null) {
        break missingId;
      }

      id = R.id.tv_no_kpi;
      TextView tvNoKpi = ViewBindings.findChildViewById(rootView, id);
      if (tvNoKpi == null) {
        break missingId;
      }

      id = R.id.tv_week;
      TextView tvWeek = ViewBindings.findChildViewById(rootView, id);
      if (tvWeek == null) {
        break missingId;
      }

      // rootView is cast again for the constructor's typed parameter, so rootView and container
      // hold the same object.
      return new LayoutDashboardActivityBinding((ConstraintLayout) rootView, barChart, btnFilter,
          btnNext, btnPrevious, container, containerChart, containerKpi, containerNoKpi,
          tvActivity, tvNoKpi, tvWeek);
    }
    // id still holds the lookup that failed, so the message names the first missing view in the
    // order above; views after it were never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
