/*
 * Binds a two-view row: a LinearLayout root holding an ImageView and a TextView found by ID.
 * inflate builds the tree from the inventory_storage_item_row layout. bind looks up both children
 * and throws with the missing resource name if either is absent.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class InventoryStorageItemRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView storageCheckmarkImageView;

  @NonNull
  public final TextView storageNameTextView;

  private InventoryStorageItemRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView storageCheckmarkImageView, @NonNull TextView storageNameTextView) {
    this.rootView = rootView;
    this.storageCheckmarkImageView = storageCheckmarkImageView;
    this.storageNameTextView = storageNameTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InventoryStorageItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating against parent without attaching gives the root layout params suited to parent. This
   * matters when a container that adds the row later must honor its layout_width and
   * layout_height.
   */
  @NonNull
  public static InventoryStorageItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.inventory_storage_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InventoryStorageItemRowBinding bind(@NonNull View rootView) {
    int id;
    // Only two lookups. If storageCheckmarkImageView is missing, id still holds its ID and the
    // second lookup never runs.
    missingId: {
      id = R.id.storageCheckmarkImageView;
      ImageView storageCheckmarkImageView = ViewBindings.findChildViewById(rootView, id);
      if (storageCheckmarkImageView == null) {
        break missingId;
      }

      id = R.id.storageNameTextView;
      TextView storageNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (storageNameTextView == null) {
        break missingId;
      }

      // Reached with both children found. The root must be a LinearLayout or the cast throws
      // ClassCastException.
      return new InventoryStorageItemRowBinding((LinearLayout) rootView,
          storageCheckmarkImageView, storageNameTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
