/*
 * Holds typed references to the views of the activity_recipe_sort layout under a RelativeLayout
 * root: three SwitchMaterial toggles, two ChipGroups with five Chips, a Button, an ImageButton and
 * a TextView. bind looks up all thirteen children and only then builds the instance, so each
 * public field is non-null. Both inflate methods end in bind, and getRoot exposes the root for the
 * caller to show.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.cyrilio.cuisine.R;

public final class ActivityRecipeSortBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SwitchMaterial alphabeticalSwitch;

  @NonNull
  public final Chip azChip;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final Chip cookingTimeChip;

  @NonNull
  public final Chip prepTimeChip;

  @NonNull
  public final SwitchMaterial ratingSwitch;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final ChipGroup sortChipGroup;

  @NonNull
  public final TextView sortRecipesTextView;

  @NonNull
  public final ChipGroup timeChipGroup;

  @NonNull
  public final SwitchMaterial timeSwitch;

  @NonNull
  public final Chip totalTimeChip;

  @NonNull
  public final Chip zaChip;

  /**
   * Arguments come in the same alphabetical order as the lookups in bind. Since several share a
   * type, such as azChip and zaChip, swapping two at the call site would still compile but wire
   * the wrong views.
   */
  private ActivityRecipeSortBinding(@NonNull RelativeLayout rootView,
      @NonNull SwitchMaterial alphabeticalSwitch, @NonNull Chip azChip,
      @NonNull ImageButton closeButton, @NonNull Chip cookingTimeChip, @NonNull Chip prepTimeChip,
      @NonNull SwitchMaterial ratingSwitch, @NonNull Button saveButton,
      @NonNull ChipGroup sortChipGroup, @NonNull TextView sortRecipesTextView,
      @NonNull ChipGroup timeChipGroup, @NonNull SwitchMaterial timeSwitch,
      @NonNull Chip totalTimeChip, @NonNull Chip zaChip) {
    this.rootView = rootView;
    this.alphabeticalSwitch = alphabeticalSwitch;
    this.azChip = azChip;
    this.closeButton = closeButton;
    this.cookingTimeChip = cookingTimeChip;
    this.prepTimeChip = prepTimeChip;
    this.ratingSwitch = ratingSwitch;
    this.saveButton = saveButton;
    this.sortChipGroup = sortChipGroup;
    this.sortRecipesTextView = sortRecipesTextView;
    this.timeChipGroup = timeChipGroup;
    this.timeSwitch = timeSwitch;
    this.totalTimeChip = totalTimeChip;
    this.zaChip = zaChip;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to RelativeLayout, so callers get the
   * concrete root without casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecipeSortBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root is returned detached and without
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecipeSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the view afterwards only on request. A null parent
    // with attachToParent true fails at addView with NullPointerException, while a non-null parent
    // also lends the root its layout params.
    View root = inflater.inflate(R.layout.activity_recipe_sort, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecipeSortBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out to the error below.
    int id;
    missingId: {
      // Lookups run in field-name order and stop at the first absent child, so a layout missing
      // both ratingSwitch and zaChip reports only ratingSwitch.
      id = R.id.alphabeticalSwitch;
      SwitchMaterial alphabeticalSwitch = ViewBindings.findChildViewById(rootView, id);
      if (alphabeticalSwitch == null) {
        break missingId;
      }

      id = R.id.azChip;
      Chip azChip = ViewBindings.findChildViewById(rootView, id);
      if (azChip == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.cookingTimeChip;
      Chip cookingTimeChip = ViewBindings.findChildViewById(rootView, id);
      if (cookingTimeChip == null) {
        break missingId;
      }

      id = R.id.prepTimeChip;
      Chip prepTimeChip = ViewBindings.findChildViewById(rootView, id);
      if (prepTimeChip == null) {
        break missingId;
      }

      id = R.id.ratingSwitch;
      SwitchMaterial ratingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ratingSwitch == null) {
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

      id = R.id.sortRecipesTextView;
      TextView sortRecipesTextView = ViewBindings.findChildViewById(rootView, id);
      if (sortRecipesTextView == null) {
        break missingId;
      }

      id = R.id.timeChipGroup;
      ChipGroup timeChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (timeChipGroup == null) {
        break missingId;
      }

      id = R.id.timeSwitch;
      SwitchMaterial timeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (timeSwitch == null) {
        break missingId;
      }

      id = R.id.totalTimeChip;
      Chip totalTimeChip = ViewBindings.findChildViewById(rootView, id);
      if (totalTimeChip == null) {
        break missingId;
      }

      id = R.id.zaChip;
      Chip zaChip = ViewBindings.findChildViewById(rootView, id);
      if (zaChip == null) {
        break missingId;
      }

      // Casting the root to RelativeLayout means a layout whose root changes type fails here with
      // ClassCastException after every child was found.
      return new ActivityRecipeSortBinding((RelativeLayout) rootView, alphabeticalSwitch, azChip,
          closeButton, cookingTimeChip, prepTimeChip, ratingSwitch, saveButton, sortChipGroup,
          sortRecipesTextView, timeChipGroup, timeSwitch, totalTimeChip, zaChip);
    }
    // getResourceName turns the stored int id back into its package:id/name form for the message,
    // so the failure points at the layout entry instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException rather than left as a null field, which
    // is what lets every public field carry @NonNull.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
