/*
 * Binds the list_attachment layout: a back image, two Toolbars, a list-style button, a
 * RecyclerView list, an AppCompat SearchView and a title, all under a RelativeLayout root. The
 * inflate overloads create the tree detached and pass its root to bind. bind checks seven children
 * in a fixed order and either returns the holder or throws at the first one that is missing. The
 * root field and getRoot() return the same object.
 */
package com.syrezo.opk.tasker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrezo.opk.tasker.R;

public final class ListAttachmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final Toolbar backWv;

  @NonNull
  public final ImageButton btnChangeListStyle;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final RelativeLayout root;

  /**
   * This is the AppCompat SearchView, so the layout's search view must be that class, not
   * android.widget.SearchView, or bind throws ClassCastException.
   */
  @NonNull
  public final SearchView search;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  private ListAttachmentBinding(@NonNull RelativeLayout rootView, @NonNull ImageView back,
      @NonNull Toolbar backWv, @NonNull ImageButton btnChangeListStyle,
      @NonNull RecyclerView list, @NonNull RelativeLayout root, @NonNull SearchView search,
      @NonNull TextView title, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.back = back;
    this.backWv = backWv;
    this.btnChangeListStyle = btnChangeListStyle;
    this.list = list;
    this.root = root;
    this.search = search;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListAttachmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached makes the call return the new root; attaching is done by hand below and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.list_attachment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListAttachmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block to the error path; only a full set of views
    // reaches the return.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.back_wv;
      Toolbar backWv = ViewBindings.findChildViewById(rootView, id);
      if (backWv == null) {
        break missingId;
      }

      id = R.id.btn_change_list_style;
      ImageButton btnChangeListStyle = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeListStyle == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // root is the cast root view rather than a looked-up child, since findChildViewById only
      // searches beneath the root; a root that is not a RelativeLayout throws ClassCastException.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.search;
      SearchView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ListAttachmentBinding((RelativeLayout) rootView, back, backWv, btnChangeListStyle,
          list, root, search, title, toolbar);
    }
    // id names the first missing child in the order above, turned into a package:type/name string
    // for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
