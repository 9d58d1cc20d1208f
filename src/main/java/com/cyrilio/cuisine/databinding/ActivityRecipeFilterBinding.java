/*
 * Holds typed references to every view of the recipe filter screen, so callers reach its chips,
 * chip groups, ingredient field and header controls without looking up ids. Either inflate
 * overload inflates activity_recipe_filter and passes the root to bind. bind can also be called
 * directly on a tree inflated elsewhere. bind looks up each id in a fixed order and builds the
 * object through the private constructor. A missing required view stops it with a
 * NullPointerException naming that id, while the five optional views are stored as null. All
 * fields are final, so an instance keeps pointing at the tree it was bound to.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.cyrilio.cuisine.R;

/**
 * Instances come only from bind, because the constructor is private. Implementing ViewBinding lets
 * generic code reach the tree through getRoot.
 */
public final class ActivityRecipeFilterBinding implements ViewBinding {
  /**
   * Kept as a plain View and never cast, so bind accepts whatever root type the layout uses;
   * getRoot therefore returns View rather than a layout class.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Chip allChip;

  @NonNull
  public final ChipGroup allergiesChipGroup;

  /**
   * Nullable because bind looks this id up without a null check; a tree without it leaves the
   * field null, so callers must check before use.
   */
  @Nullable
  public final TextView allergiesTextView;

  /**
   * The allergy chips are ordered by their names as text, so allergyChip10 to allergyChip12 come
   * before allergyChip2. The constructor parameters and the lookups in bind use that same order.
   */
  @NonNull
  public final Chip allergyChip1;

  @NonNull
  public final Chip allergyChip10;

  @NonNull
  public final Chip allergyChip11;

  @NonNull
  public final Chip allergyChip12;

  @NonNull
  public final Chip allergyChip2;

  @NonNull
  public final Chip allergyChip3;

  @NonNull
  public final Chip allergyChip4;

  @NonNull
  public final Chip allergyChip5;

  @NonNull
  public final Chip allergyChip6;

  @NonNull
  public final Chip allergyChip7;

  @NonNull
  public final Chip allergyChip8;

  @NonNull
  public final Chip allergyChip9;

  /**
   * Optional like allergiesTextView; bind stores null when the id is absent.
   */
  @Nullable
  public final ImageButton closeButton;

  @NonNull
  public final Chip cookingTimeChip;

  @NonNull
  public final Chip fiftyPercentChip;

  /**
   * Optional; may be null after bind.
   */
  @Nullable
  public final TextView filterRecipesTextView;

  @NonNull
  public final Chip fiveStarsChip;

  @NonNull
  public final Chip fourStarsChip;

  @NonNull
  public final Chip greater60TimeChip;

  @NonNull
  public final ChipGroup ingredientAvailabilityChipGroup;

  @NonNull
  public final AppCompatEditText ingredientEditText;

  /**
   * Required, unlike the other image button closeButton; bind fails if this one is absent.
   */
  @NonNull
  public final ImageButton ingredientEditTextClearButton;

  @NonNull
  public final Chip less30TimeChip;

  @NonNull
  public final Chip mostChip;

  @NonNull
  public final Chip noAvailabilityFilteringChip;

  @NonNull
  public final Chip noRatingFilteringChip;

  @NonNull
  public final Chip noneTimeChip;

  @NonNull
  public final Chip prepTimeChip;

  @NonNull
  public final ChipGroup ratingChipGroup;

  /**
   * Optional; a tree without a save button still binds, leaving this null.
   */
  @Nullable
  public final Button saveButton;

  @NonNull
  public final Chip thirtyTo60TimeChip;

  @NonNull
  public final Chip threeStarsChip;

  @NonNull
  public final ChipGroup timeChipGroup;

  @NonNull
  public final ChipGroup timeDurationChipGroup;

  /**
   * Optional here, whereas the import and notes bindings below require their toolbar.
   */
  @Nullable
  public final Toolbar toolbar;

  @NonNull
  public final Chip totalTimeChip;

  /**
   * Parameters follow field order exactly. Many share the type Chip, so swapping two in a call
   * would still compile but bind the wrong view to a field. Only bind calls this, after every
   * required lookup has succeeded.
   */
  private ActivityRecipeFilterBinding(@NonNull View rootView, @NonNull Chip allChip,
      @NonNull ChipGroup allergiesChipGroup, @Nullable TextView allergiesTextView,
      @NonNull Chip allergyChip1, @NonNull Chip allergyChip10, @NonNull Chip allergyChip11,
      @NonNull Chip allergyChip12, @NonNull Chip allergyChip2, @NonNull Chip allergyChip3,
      @NonNull Chip allergyChip4, @NonNull Chip allergyChip5, @NonNull Chip allergyChip6,
      @NonNull Chip allergyChip7, @NonNull Chip allergyChip8, @NonNull Chip allergyChip9,
      @Nullable ImageButton closeButton, @NonNull Chip cookingTimeChip,
      @NonNull Chip fiftyPercentChip, @Nullable TextView filterRecipesTextView,
      @NonNull Chip fiveStarsChip, @NonNull Chip fourStarsChip, @NonNull Chip greater60TimeChip,
      @NonNull ChipGroup ingredientAvailabilityChipGroup,
      @NonNull AppCompatEditText ingredientEditText,
      @NonNull ImageButton ingredientEditTextClearButton, @NonNull Chip less30TimeChip,
      @NonNull Chip mostChip, @NonNull Chip noAvailabilityFilteringChip,
      @NonNull Chip noRatingFilteringChip, @NonNull Chip noneTimeChip, @NonNull Chip prepTimeChip,
      @NonNull ChipGroup ratingChipGroup, @Nullable Button saveButton,
      @NonNull Chip thirtyTo60TimeChip, @NonNull Chip threeStarsChip,
      @NonNull ChipGroup timeChipGroup, @NonNull ChipGroup timeDurationChipGroup,
      @Nullable Toolbar toolbar, @NonNull Chip totalTimeChip) {
    // Stores the arguments without checks; the non-null guarantee for required fields comes
    // entirely from bind.
    this.rootView = rootView;
    this.allChip = allChip;
    this.allergiesChipGroup = allergiesChipGroup;
    this.allergiesTextView = allergiesTextView;
    this.allergyChip1 = allergyChip1;
    this.allergyChip10 = allergyChip10;
    this.allergyChip11 = allergyChip11;
    this.allergyChip12 = allergyChip12;
    this.allergyChip2 = allergyChip2;
    this.allergyChip3 = allergyChip3;
    this.allergyChip4 = allergyChip4;
    this.allergyChip5 = allergyChip5;
    this.allergyChip6 = allergyChip6;
    this.allergyChip7 = allergyChip7;
    this.allergyChip8 = allergyChip8;
    this.allergyChip9 = allergyChip9;
    this.closeButton = closeButton;
    this.cookingTimeChip = cookingTimeChip;
    this.fiftyPercentChip = fiftyPercentChip;
    this.filterRecipesTextView = filterRecipesTextView;
    this.fiveStarsChip = fiveStarsChip;
    this.fourStarsChip = fourStarsChip;
    this.greater60TimeChip = greater60TimeChip;
    this.ingredientAvailabilityChipGroup = ingredientAvailabilityChipGroup;
    this.ingredientEditText = ingredientEditText;
    this.ingredientEditTextClearButton = ingredientEditTextClearButton;
    this.less30TimeChip = less30TimeChip;
    this.mostChip = mostChip;
    this.noAvailabilityFilteringChip = noAvailabilityFilteringChip;
    this.noRatingFilteringChip = noRatingFilteringChip;
    this.noneTimeChip = noneTimeChip;
    this.prepTimeChip = prepTimeChip;
    this.ratingChipGroup = ratingChipGroup;
    this.saveButton = saveButton;
    this.thirtyTo60TimeChip = thirtyTo60TimeChip;
    this.threeStarsChip = threeStarsChip;
    this.timeChipGroup = timeChipGroup;
    this.timeDurationChipGroup = timeDurationChipGroup;
    this.toolbar = toolbar;
    this.totalTimeChip = totalTimeChip;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns the very view given to bind, so attaching or detaching it acts on the tree these
    // fields point into.
    return rootView;
  }

  @NonNull
  public static ActivityRecipeFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to derive layout params from, and the root
    // stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecipeFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the root afterward when asked. Passing
    // parent still lets the inflater build layout params that suit that container.
    View root = inflater.inflate(R.layout.activity_recipe_filter, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; with a null parent this call
      // throws NullPointerException.
      parent.addView(root);
    }
    // Runs the same id checks as a direct bind call, so a layout missing a required view fails
    // right after inflation.
    return bind(root);
  }

  /**
   * Checks ids in a fixed order and reports only the first required one that is missing. For
   * example, if both allChip and totalTimeChip are absent, the message names allChip.
   */
  @NonNull
  public static ActivityRecipeFilterBinding bind(@NonNull View rootView) {
    // Leaves the block as soon as a required view is missing; id then names that view.
    int id;
    missingId: {
      // id is set before every lookup, so at a break it holds exactly the id that failed.
      id = R.id.allChip;
      Chip allChip = ViewBindings.findChildViewById(rootView, id);
      if (allChip == null) {
        break missingId;
      }

      id = R.id.allergiesChipGroup;
      ChipGroup allergiesChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (allergiesChipGroup == null) {
        break missingId;
      }

      id = R.id.allergiesTextView;
      // No null check: this optional view passes to the constructor as null when absent.
      TextView allergiesTextView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.allergyChip1;
      Chip allergyChip1 = ViewBindings.findChildViewById(rootView, id);
      if (allergyChip1 == null) {
        break missingId;
      }

      id = R.id.allergyChip10;
      Chip allergyChip10 = ViewBindings.findChildViewById(rootView, id);
      if (allergyChip10 == null) {
        break missingId;
      }

      id = R.id.allergyChip11;
      Chip allergyChip11 = ViewBindings.findChildViewById(rootView, id);
      if (allergyChip11 == null) {
        break missingId;
      }

      id = R.id.allergyChip12;
      Chip allergyChip12 = ViewBindings.findChildViewById(rootView, id);
      if (allergyChip12 == null) {
        break missingId;
      }

      id = R.id.allergyChip2;
      Chip allergyChip2 = ViewBindings.findChildViewById(rootView, id);
      if (allergyChip2 == null) {
        break missingId;
      }

      id = R.id.allergyChip3;
      Chip allergyChip3 = ViewBindings.findChildViewById(rootView, id);
      if (allergyChip3 == null) {
        break missingId;
      }

      id = R.id.allergyChip4;
      Chip allergyChip4 = ViewBindings.findChildViewById(rootView, id);
      if (allergyChip4 == null) {
        break missingId;
      }

      id = R.id.allergyChip5;
      Chip allergyChip5 = ViewBindings.findChildViewById(rootView, id);
      if (allergyChip5 == null) {
        break missingId;
      }

      id = R.id.allergyChip6;
      Chip allergyChip6 = ViewBindings.findChildViewById(rootView, id);
      if (allergyChip6 == null) {
        break missingId;
      }

      id = R.id.allergyChip7;
      Chip allergyChip7 = ViewBindings.findChildViewById(rootView, id);
      if (allergyChip7 == null) {
        break missingId;
      }

      id = R.id.allergyChip8;
      Chip allergyChip8 = ViewBindings.findChildViewById(rootView, id);
      if (allergyChip8 == null) {
        break missingId;
      }

      id = R.id.allergyChip9;
      Chip allergyChip9 = ViewBindings.findChildViewById(rootView, id);
      if (allergyChip9 == null) {
        break missingId;
      }

      id = R.id.closeButton;
      // Optional; no break, so absence yields a null closeButton.
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.cookingTimeChip;
      Chip cookingTimeChip = ViewBindings.findChildViewById(rootView, id);
      if (cookingTimeChip == null) {
        break missingId;
      }

      id = R.id.fiftyPercentChip;
      Chip fiftyPercentChip = ViewBindings.findChildViewById(rootView, id);
      if (fiftyPercentChip == null) {
        break missingId;
      }

      id = R.id.filterRecipesTextView;
      // Optional; absence yields a null filterRecipesTextView.
      TextView filterRecipesTextView = ViewBindings.findChildViewById(rootView, id);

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

      id = R.id.ingredientAvailabilityChipGroup;
      ChipGroup ingredientAvailabilityChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (ingredientAvailabilityChipGroup == null) {
        break missingId;
      }

      id = R.id.ingredientEditText;
      // The field type must match the view in the layout, because findChildViewById returns the
      // found view as the declared local type.
      AppCompatEditText ingredientEditText = ViewBindings.findChildViewById(rootView, id);
      if (ingredientEditText == null) {
        break missingId;
      }

      id = R.id.ingredientEditTextClearButton;
      ImageButton ingredientEditTextClearButton = ViewBindings.findChildViewById(rootView, id);
      if (ingredientEditTextClearButton == null) {
        break missingId;
      }

      id = R.id.less30TimeChip;
      Chip less30TimeChip = ViewBindings.findChildViewById(rootView, id);
      if (less30TimeChip == null) {
        break missingId;
      }

      id = R.id.mostChip;
      Chip mostChip = ViewBindings.findChildViewById(rootView, id);
      if (mostChip == null) {
        break missingId;
      }

      id = R.id.noAvailabilityFilteringChip;
      Chip noAvailabilityFilteringChip = ViewBindings.findChildViewById(rootView, id);
      if (noAvailabilityFilteringChip == null) {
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

      id = R.id.saveButton;
      // Optional; absence yields a null saveButton.
      Button saveButton = ViewBindings.findChildViewById(rootView, id);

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

      id = R.id.toolbar;
      // Optional; absence yields a null toolbar.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);

      id = R.id.totalTimeChip;
      Chip totalTimeChip = ViewBindings.findChildViewById(rootView, id);
      if (totalTimeChip == null) {
        break missingId;
      }

      // Reached only when every required lookup returned a view, so no required field of the new
      // object can be null.
      return new ActivityRecipeFilterBinding(rootView, allChip, allergiesChipGroup, allergiesTextView,
          allergyChip1, allergyChip10, allergyChip11, allergyChip12, allergyChip2, allergyChip3,
          allergyChip4, allergyChip5, allergyChip6, allergyChip7, allergyChip8, allergyChip9,
          closeButton, cookingTimeChip, fiftyPercentChip, filterRecipesTextView, fiveStarsChip,
          fourStarsChip, greater60TimeChip, ingredientAvailabilityChipGroup, ingredientEditText,
          ingredientEditTextClearButton, less30TimeChip, mostChip, noAvailabilityFilteringChip,
          noRatingFilteringChip, noneTimeChip, prepTimeChip, ratingChipGroup, saveButton,
          thirtyTo60TimeChip, threeStarsChip, timeChipGroup, timeDurationChipGroup, toolbar,
          totalTimeChip);
    }
    // The resource name has the form package:type/entry, so a missing allChip is reported as
    // "com.cyrilio.cuisine:id/allChip".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive an object with an unfilled
    // required field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
