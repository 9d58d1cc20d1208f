/*
 * Binds the activity_inventory_storage_selection layout, a LinearLayout root with a RecyclerView
 * and a toolbar, and exposes both as final fields. Either inflate overload inflates the layout and
 * passes its root to bind. bind looks up the list first and then the toolbar, and returns the
 * holder only when both are found; otherwise it throws, naming the missing id.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class ActivityInventoryStorageSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView inventoryStoragesRecyclerView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Reached only from bind, after both lookups have succeeded, so neither field can hold null.
   */
  private ActivityInventoryStorageSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView inventoryStoragesRecyclerView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.inventoryStoragesRecyclerView = inventoryStoragesRecyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInventoryStorageSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInventoryStorageSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot set to false yields the layout's own root, with layout
    // params derived from parent. addView below then attaches it manually, which needs parent to
    // be non-null.
    View root = inflater.inflate(R.layout.activity_inventory_storage_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInventoryStorageSelectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // The list is checked before the toolbar, so when both are absent the message names
    // inventoryStoragesRecyclerView.
    missingId: {
      id = R.id.inventoryStoragesRecyclerView;
      RecyclerView inventoryStoragesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (inventoryStoragesRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root element is not a LinearLayout.
      return new ActivityInventoryStorageSelectionBinding((LinearLayout) rootView,
          inventoryStoragesRecyclerView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
