/*
 * Binds the activity_grocery_sort layout: a RelativeLayout root holding two chip groups, six
 * chips, a close ImageButton and a save Button, each exposed as a final field. Construction always
 * runs through bind, called directly or from either inflate overload. bind looks up all ten ids in
 * a fixed order and then either returns the holder or throws on the first id it cannot find.
 * Callers then attach listeners or read chip state through the fields, and use getRoot for the
 * view to display.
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

public final class ActivityGrocerySortBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Chip azChip;

  @NonNull
  public final Chip categoryGroupChip;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ChipGroup groupChipGroup;

  @NonNull
  public final Chip noGroupChip;

  @NonNull
  public final Chip recipeGroupChip;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final ChipGroup sortChipGroup;

  @NonNull
  public final Chip storeGroupChip;

  @NonNull
  public final Chip zaChip;

  /**
   * Only bind reaches this constructor, and only after every one of the ten lookups has produced a
   * non-null view, so each public field is guaranteed to be non-null.
   */
  private ActivityGrocerySortBinding(@NonNull RelativeLayout rootView, @NonNull Chip azChip,
      @NonNull Chip categoryGroupChip, @NonNull ImageButton closeButton,
      @NonNull ChipGroup groupChipGroup, @NonNull Chip noGroupChip,
      @NonNull Chip recipeGroupChip, @NonNull Button saveButton, @NonNull ChipGroup sortChipGroup,
      @NonNull Chip storeGroupChip, @NonNull Chip zaChip) {
    this.rootView = rootView;
    this.azChip = azChip;
    this.categoryGroupChip = categoryGroupChip;
    this.closeButton = closeButton;
    this.groupChipGroup = groupChipGroup;
    this.noGroupChip = noGroupChip;
    this.recipeGroupChip = recipeGroupChip;
    this.saveButton = saveButton;
    this.sortChipGroup = sortChipGroup;
    this.storeGroupChip = storeGroupChip;
    this.zaChip = zaChip;
  }

  /**
   * The return type narrows View to RelativeLayout, so callers get layout-specific methods without
   * casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGrocerySortBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from. The root's own
    // layout attributes are therefore not applied until the view is attached somewhere that
    // supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGrocerySortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind always receives the layout's own root. If parent
    // were attached directly, inflate would return the parent instead. addView then attaches by
    // hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_grocery_sort, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGrocerySortBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Lookups run in alphabetical order of the id names, and that order decides which id is
    // reported. For example, if both saveButton and zaChip are absent, id still holds saveButton
    // when the break fires, so only saveButton appears in the message.
    missingId: {
      id = R.id.azChip;
      // findChildViewById is generic, so the Chip type comes from this assignment. If the view
      // with this id is another class, the implicit cast throws ClassCastException rather than
      // yielding null.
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

      id = R.id.recipeGroupChip;
      Chip recipeGroupChip = ViewBindings.findChildViewById(rootView, id);
      if (recipeGroupChip == null) {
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

      id = R.id.storeGroupChip;
      Chip storeGroupChip = ViewBindings.findChildViewById(rootView, id);
      if (storeGroupChip == null) {
        break missingId;
      }

      id = R.id.zaChip;
      Chip zaChip = ViewBindings.findChildViewById(rootView, id);
      if (zaChip == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a RelativeLayout; any other root type
      // throws ClassCastException here.
      return new ActivityGrocerySortBinding((RelativeLayout) rootView, azChip, categoryGroupChip,
          closeButton, groupChipGroup, noGroupChip, recipeGroupChip, saveButton, sortChipGroup,
          storeGroupChip, zaChip);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the exception
    // names the absent view rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
