/*
 * Gives the pantry sort screen typed access to its six chips, two chip groups, a close image
 * button and a save button under a RelativeLayout root. Callers either inflate the layout through
 * one of the inflate overloads, which end in bind, or call bind on a tree that is already
 * inflated. bind checks the ten required views in a fixed order, and only when all are found does
 * it cast the root and build the instance. The first absent view aborts the call with an exception
 * naming its ID.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.cyrilio.cuisine.R;

public final class ActivityPantrySortBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Chip azChip;

  @NonNull
  public final Chip categoryGroupChip;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final Chip expiryDateGroupChip;

  @NonNull
  public final ChipGroup groupChipGroup;

  @NonNull
  public final Chip noGroupChip;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final ChipGroup sortChipGroup;

  @NonNull
  public final Chip storageGroupChip;

  @NonNull
  public final Chip zaChip;

  /**
   * Only bind calls this, so every field is non-null once an instance exists; the fields are
   * public final and cannot be reassigned.
   */
  private ActivityPantrySortBinding(@NonNull RelativeLayout rootView, @NonNull Chip azChip,
      @NonNull Chip categoryGroupChip, @NonNull ImageButton closeButton,
      @NonNull Chip expiryDateGroupChip, @NonNull ChipGroup groupChipGroup, @NonNull Chip noGroupChip,
      @NonNull Button saveButton, @NonNull ChipGroup sortChipGroup, @NonNull Chip storageGroupChip,
      @NonNull Chip zaChip) {
    this.rootView = rootView;
    this.azChip = azChip;
    this.categoryGroupChip = categoryGroupChip;
    this.closeButton = closeButton;
    this.expiryDateGroupChip = expiryDateGroupChip;
    this.groupChipGroup = groupChipGroup;
    this.noGroupChip = noGroupChip;
    this.saveButton = saveButton;
    this.sortChipGroup = sortChipGroup;
    this.storageGroupChip = storageGroupChip;
    this.zaChip = zaChip;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPantrySortBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent for layout params, nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPantrySortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false here; attaching is done below, so the view handed to bind
    // is the layout root, not the parent.
    View root = inflater.inflate(R.layout.activity_pantry_sort, parent, false);
    // Requires a non-null parent when true; a null parent throws NullPointerException on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPantrySortBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is a jump target: any failed lookup breaks to the error path below with id
    // still set to that view's ID. Example: if azChip is found but categoryGroupChip is not, id is
    // R.id.categoryGroupChip when the block exits, and the eight later lookups never run.
    missingId: {
      id = R.id.azChip;
      Chip azChip = ViewBindings.findChildViewById(rootView, id);
      if (azChip == null) {
        break missingId;
      }

      id = R.id.categoryGroupChip;
      Chip categoryGroupChip = ViewBindings.findChildViewById(rootView, id);
      if (categoryGroupChip == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.expiryDateGroupChip;
      Chip expiryDateGroupChip = ViewBindings.findChildViewById(rootView, id);
      if (expiryDateGroupChip == null) {
        break missingId;
      }

      id = R.id.groupChipGroup;
      ChipGroup groupChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (groupChipGroup == null) {
        break missingId;
      }

      id = R.id.noGroupChip;
      Chip noGroupChip = ViewBindings.findChildViewById(rootView, id);
      if (noGroupChip == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.sortChipGroup;
      ChipGroup sortChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (sortChipGroup == null) {
        break missingId;
      }

      id = R.id.storageGroupChip;
      Chip storageGroupChip = ViewBindings.findChildViewById(rootView, id);
      if (storageGroupChip == null) {
        break missingId;
      }

      id = R.id.zaChip;
      Chip zaChip = ViewBindings.findChildViewById(rootView, id);
      if (zaChip == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed; the cast throws ClassCastException if the root
      // is not a RelativeLayout.
      return new ActivityPantrySortBinding((RelativeLayout) rootView, azChip, categoryGroupChip,
          closeButton, expiryDateGroupChip, groupChipGroup, noGroupChip, saveButton, sortChipGroup,
          storageGroupChip, zaChip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName gives "package:type/entry", for example "com.cyrilio.cuisine:id/azChip",
    // which makes the layout mismatch easy to locate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
