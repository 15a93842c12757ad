/*
 * Holds typed references for the layout_sync_status section: a sync-all button, two LinearLayout
 * groups, and five TextViews for synced and not-synced labels, their counts and a status line. The
 * inflate overloads create the tree detached, attach it only on request, and hand the root to
 * bind, which resolves eight children in a fixed order and builds the holder. When a child is
 * absent, bind ends with a NullPointerException carrying that child's resource name rather than
 * returning a partial holder.
 */
package com.syrezo.opk.tasker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrezo.opk.tasker.R;

public final class LayoutSyncStatusBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnSyncAll;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final LinearLayout layoutSynData;

  @NonNull
  public final LinearLayout layoutSyncStatus;

  @NonNull
  public final TextView tvNotSyncData;

  @NonNull
  public final TextView tvNotSyncDataCount;

  @NonNull
  public final TextView tvSyncData;

  @NonNull
  public final TextView tvSyncDataCount;

  @NonNull
  public final TextView tvSyncStatus;

  /**
   * All fields are final and set only here, so a binding never changes which views it points to.
   */
  private LayoutSyncStatusBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnSyncAll, @NonNull ConstraintLayout container,
      @NonNull LinearLayout layoutSynData, @NonNull LinearLayout layoutSyncStatus,
      @NonNull TextView tvNotSyncData, @NonNull TextView tvNotSyncDataCount,
      @NonNull TextView tvSyncData, @NonNull TextView tvSyncDataCount,
      @NonNull TextView tvSyncStatus) {
    this.rootView = rootView;
    this.btnSyncAll = btnSyncAll;
    this.container = container;
    this.layoutSynData = layoutSynData;
    this.layoutSyncStatus = layoutSyncStatus;
    this.tvNotSyncData = tvNotSyncData;
    this.tvNotSyncDataCount = tvNotSyncDataCount;
    this.tvSyncData = tvSyncData;
    this.tvSyncDataCount = tvSyncDataCount;
    this.tvSyncStatus = tvSyncStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSyncStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSyncStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the new root instead of parent, while parent still
    // supplies the root's layout parameters.
    View root = inflater.inflate(R.layout.layout_sync_status, parent, false);
    if (attachToParent) {
      // parent must be non-null on this branch; the view is already in the parent's hierarchy
      // before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSyncStatusBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block to the error path; only a full set of
    // views reaches the return inside it.
    missingId: {
      id = R.id.btn_sync_all;
      AppCompatButton btnSyncAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSyncAll == null) {
        break missingId;
      }

      // The root itself serves as container, so it is cast rather than looked up, and a root that
      // is not a ConstraintLayout throws ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.layout_syn_data;
      LinearLayout layoutSynData = ViewBindings.findChildViewById(rootView, id);
      if (layoutSynData == null) {
        break missingId;
      }

      id = R.id.layout_sync_status;
      LinearLayout layoutSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (layoutSyncStatus == null) {
        break missingId;
      }

      id = R.id.tv_not_sync_data;
      TextView tvNotSyncData = ViewBindings.findChildViewById(rootView, id);
      if (tvNotSyncData == null) {
        break missingId;
      }

      id = R.id.tv_not_sync_data_count;
      TextView tvNotSyncDataCount = ViewBindings.findChildViewById(rootView, id);
      if (tvNotSyncDataCount == null) {
        break missingId;
      }

      id = R.id.tv_sync_data;
      TextView tvSyncData = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncData == null) {
        break missingId;
      }

      id = R.id.tv_sync_data_count;
      TextView tvSyncDataCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncDataCount == null) {
        break missingId;
      }

      id = R.id.tv_sync_status;
      TextView tvSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncStatus == null) {
        break missingId;
      }

      return new LayoutSyncStatusBinding((ConstraintLayout) rootView, btnSyncAll, container,
          layoutSynData, layoutSyncStatus, tvNotSyncData, tvNotSyncDataCount, tvSyncData,
          tvSyncDataCount, tvSyncStatus);
    }
    // Only a break gets here, so id is the first required child that was not found;
    // getResourceName gives its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
