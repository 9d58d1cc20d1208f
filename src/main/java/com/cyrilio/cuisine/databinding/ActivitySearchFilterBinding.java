/*
 * Collects the nineteen child views of the activity_search_filter layout into typed final fields
 * under a RelativeLayout root: a Toolbar, a LinearLayout, two Buttons, four ChipGroups and eleven
 * Chips. Both inflate methods build the view tree and pass it to bind. bind looks up each child by
 * id in a fixed order and constructs the object only when none is missing, throwing instead of
 * returning a partial binding. Callers then read the public fields and show getRoot.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.cyrilio.cuisine.R;

/**
 * Final and built only through bind, so instances cannot be created with unchecked or null views.
 */
public final class ActivitySearchFilterBinding implements ViewBinding {
  /**
   * Private; reached through getRoot, and it is the view the caller must attach or display.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final Chip cookingTimeChip;

  @NonNull
  public final Button deselectAllButton;

  @NonNull
  public final Chip fiveStarsChip;

  @NonNull
  public final Chip fourStarsChip;

  @NonNull
  public final Chip greater60TimeChip;

  @NonNull
  public final Chip less30TimeChip;

  @NonNull
  public final Chip noRatingFilteringChip;

  @NonNull
  public final Chip noneTimeChip;

  @NonNull
  public final Chip prepTimeChip;

  @NonNull
  public final ChipGroup ratingChipGroup;

  @NonNull
  public final Button selectAllButton;

  @NonNull
  public final Chip thirtyTo60TimeChip;

  @NonNull
  public final Chip threeStarsChip;

  @NonNull
  public final ChipGroup timeChipGroup;

  @NonNull
  public final ChipGroup timeDurationChipGroup;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Chip totalTimeChip;

  @NonNull
  public final ChipGroup websitesChipGroup;

  /**
   * Nineteen parameters in the same order as the lookups in bind. Eleven of them are Chip and four
   * are ChipGroup, so a reordering mistake between this signature and the call in bind compiles
   * silently and binds the wrong chips.
   */
  private ActivitySearchFilterBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull Chip cookingTimeChip,
      @NonNull Button deselectAllButton, @NonNull Chip fiveStarsChip, @NonNull Chip fourStarsChip,
      @NonNull Chip greater60TimeChip, @NonNull Chip less30TimeChip,
      @NonNull Chip noRatingFilteringChip, @NonNull Chip noneTimeChip, @NonNull Chip prepTimeChip,
      @NonNull ChipGroup ratingChipGroup, @NonNull Button selectAllButton,
      @NonNull Chip thirtyTo60TimeChip, @NonNull Chip threeStarsChip,
      @NonNull ChipGroup timeChipGroup, @NonNull ChipGroup timeDurationChipGroup,
      @NonNull Toolbar toolbar, @NonNull Chip totalTimeChip,
      @NonNull ChipGroup websitesChipGroup) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.cookingTimeChip = cookingTimeChip;
    this.deselectAllButton = deselectAllButton;
    this.fiveStarsChip = fiveStarsChip;
    this.fourStarsChip = fourStarsChip;
    this.greater60TimeChip = greater60TimeChip;
    this.less30TimeChip = less30TimeChip;
    this.noRatingFilteringChip = noRatingFilteringChip;
    this.noneTimeChip = noneTimeChip;
    this.prepTimeChip = prepTimeChip;
    this.ratingChipGroup = ratingChipGroup;
    this.selectAllButton = selectAllButton;
    this.thirtyTo60TimeChip = thirtyTo60TimeChip;
    this.threeStarsChip = threeStarsChip;
    this.timeChipGroup = timeChipGroup;
    this.timeDurationChipGroup = timeDurationChipGroup;
    this.toolbar = toolbar;
    this.totalTimeChip = totalTimeChip;
    this.websitesChipGroup = websitesChipGroup;
  }

  /**
   * Returns the same RelativeLayout reference that bind received, so changes made through it show
   * in the displayed layout.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root carries no parent-derived layout params and is left for the caller
    // to attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, then attaches by hand so the method can still
    // return the root and bind it. attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_search_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchFilterBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out to the error below.
    int id;
    missingId: {
      // Lookups follow alphabetical field order, so when several children are absent the error
      // names the alphabetically first; for example, missing both toolbar and fiveStarsChip
      // reports fiveStarsChip.
      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.cookingTimeChip;
      Chip cookingTimeChip = ViewBindings.findChildViewById(rootView, id);
      if (cookingTimeChip == null) {
        break missingId;
      }

      id = R.id.deselectAllButton;
      Button deselectAllButton = ViewBindings.findChildViewById(rootView, id);
      if (deselectAllButton == null) {
        break missingId;
      }

      id = R.id.fiveStarsChip;
      Chip fiveStarsChip = ViewBindings.findChildViewById(rootView, id);
      if (fiveStarsChip == null) {
        break missingId;
      }

      id = R.id.fourStarsChip;
      Chip fourStarsChip = ViewBindings.findChildViewById(rootView, id);
      if (fourStarsChip == null) {
        break missingId;
      }

      id = R.id.greater60TimeChip;
      Chip greater60TimeChip = ViewBindings.findChildViewById(rootView, id);
      if (greater60TimeChip == null) {
        break missingId;
      }

      id = R.id.less30TimeChip;
      Chip less30TimeChip = ViewBindings.findChildViewById(rootView, id);
      if (less30TimeChip == null) {
        break missingId;
      }

      id = R.id.noRatingFilteringChip;
      Chip noRatingFilteringChip = ViewBindings.findChildViewById(rootView, id);
      if (noRatingFilteringChip == null) {
        break missingId;
      }

      id = R.id.noneTimeChip;
      Chip noneTimeChip = ViewBindings.findChildViewById(rootView, id);
      if (noneTimeChip == null) {
        break missingId;
      }

      id = R.id.prepTimeChip;
      Chip prepTimeChip = ViewBindings.findChildViewById(rootView, id);
      if (prepTimeChip == null) {
        break missingId;
      }

      id = R.id.ratingChipGroup;
      ChipGroup ratingChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (ratingChipGroup == null) {
        break missingId;
      }

      id = R.id.selectAllButton;
      Button selectAllButton = ViewBindings.findChildViewById(rootView, id);
      if (selectAllButton == null) {
        break missingId;
      }

      id = R.id.thirtyTo60TimeChip;
      Chip thirtyTo60TimeChip = ViewBindings.findChildViewById(rootView, id);
      if (thirtyTo60TimeChip == null) {
        break missingId;
      }

      id = R.id.threeStarsChip;
      Chip threeStarsChip = ViewBindings.findChildViewById(rootView, id);
      if (threeStarsChip == null) {
        break missingId;
      }

      id = R.id.timeChipGroup;
      ChipGroup timeChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (timeChipGroup == null) {
        break missingId;
      }

      id = R.id.timeDurationChipGroup;
      ChipGroup timeDurationChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (timeDurationChipGroup == null) {
        break missingId;
      }

      // Nothing is optional in this binding: a layout variant that drops any one child, the
      // toolbar included, fails the whole bind.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.totalTimeChip;
      Chip totalTimeChip = ViewBindings.findChildViewById(rootView, id);
      if (totalTimeChip == null) {
        break missingId;
      }

      id = R.id.websitesChipGroup;
      ChipGroup websitesChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (websitesChipGroup == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeeded. The cast then demands a RelativeLayout
      // root, so a layout whose root is changed to another type throws ClassCastException here.
      return new ActivitySearchFilterBinding((RelativeLayout) rootView, bottomLayout,
          cookingTimeChip, deselectAllButton, fiveStarsChip, fourStarsChip, greater60TimeChip,
          less30TimeChip, noRatingFilteringChip, noneTimeChip, prepTimeChip, ratingChipGroup,
          selectAllButton, thirtyTo60TimeChip, threeStarsChip, timeChipGroup, timeDurationChipGroup,
          toolbar, totalTimeChip, websitesChipGroup);
    }
    // The String shares the label's name legally, since Java keeps labels in a separate namespace.
    // getResourceName converts the failed id into its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the @NonNull promise on every field; callers that may see an incomplete
    // layout have to catch NullPointerException rather than test fields for null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
