/*
 * Gives typed references to the root and 28 child views of the activity_search_results layout, so
 * callers need neither findViewById nor casts. Both inflate overloads build the view tree and pass
 * its root to bind. bind can also be called on a tree inflated elsewhere. It finds each child by
 * id and hands all of them to the private constructor. A binding is returned only after every
 * lookup succeeds, so each public field is non-null for its whole life, and the object holds no
 * state beyond these final references.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.cyrilio.cuisine.R;

/**
 * Instances exist only through inflate or bind, because the constructor is private; getRoot is the
 * one method ViewBinding requires.
 */
public final class ActivitySearchResultsBinding implements ViewBinding {
  /**
   * Private and typed as ConstraintLayout, so getRoot can return that type and callers can use
   * layout-specific methods without a cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each chip field below is resolved by its own id from rootView, not through this group, so the
   * binding records no link between the group and the chips.
   */
  @NonNull
  public final ChipGroup allergiesChipGroup;

  @NonNull
  public final TextView cookingTimeTextView;

  @NonNull
  public final Chip eggsFreeChip;

  @NonNull
  public final Chip fishFreeChip;

  @NonNull
  public final Chip glutenFreeChip;

  /**
   * Only the view is bound: this class sets no adapter or layout manager on it or on
   * stepGroupsRecyclerView, so the caller must supply both before any items can show.
   */
  @NonNull
  public final RecyclerView ingredientGroupsRecyclerView;

  @NonNull
  public final TextView ingredientsTextView;

  @NonNull
  public final Chip lactoseFreeChip;

  @NonNull
  public final ImageView logoImageView;

  @NonNull
  public final Chip milkFreeChip;

  @NonNull
  public final Chip mustardFreeChip;

  @NonNull
  public final Chip nutsFreeChip;

  @NonNull
  public final Chip peanutsFreeChip;

  @NonNull
  public final TextView portionsTextView;

  @NonNull
  public final TextView preparationTimeTextView;

  @NonNull
  public final LinearLayout ratingLinearLayout;

  @NonNull
  public final TextView ratingTextView;

  @NonNull
  public final ImageView recipeImageView;

  @NonNull
  public final TextView recipeTitle;

  @NonNull
  public final Chip seafoodFreeChip;

  @NonNull
  public final Chip sesameFreeChip;

  @NonNull
  public final RatingBar simpleRatingBar;

  @NonNull
  public final Chip soyaFreeChip;

  @NonNull
  public final RecyclerView stepGroupsRecyclerView;

  @NonNull
  public final TextView stepsTextView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView totalTimeTextView;

  @NonNull
  public final Chip wheatFreeChip;

  /**
   * Just stores references; the non-null guarantee comes from bind, which is the only caller and
   * passes arguments in the same order as its lookups.
   */
  private ActivitySearchResultsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ChipGroup allergiesChipGroup, @NonNull TextView cookingTimeTextView,
      @NonNull Chip eggsFreeChip, @NonNull Chip fishFreeChip, @NonNull Chip glutenFreeChip,
      @NonNull RecyclerView ingredientGroupsRecyclerView, @NonNull TextView ingredientsTextView,
      @NonNull Chip lactoseFreeChip, @NonNull ImageView logoImageView, @NonNull Chip milkFreeChip,
      @NonNull Chip mustardFreeChip, @NonNull Chip nutsFreeChip, @NonNull Chip peanutsFreeChip,
      @NonNull TextView portionsTextView, @NonNull TextView preparationTimeTextView,
      @NonNull LinearLayout ratingLinearLayout, @NonNull TextView ratingTextView,
      @NonNull ImageView recipeImageView, @NonNull TextView recipeTitle,
      @NonNull Chip seafoodFreeChip, @NonNull Chip sesameFreeChip, @NonNull RatingBar simpleRatingBar,
      @NonNull Chip soyaFreeChip, @NonNull RecyclerView stepGroupsRecyclerView,
      @NonNull TextView stepsTextView, @NonNull Toolbar toolbar, @NonNull TextView totalTimeTextView,
      @NonNull Chip wheatFreeChip) {
    this.rootView = rootView;
    this.allergiesChipGroup = allergiesChipGroup;
    this.cookingTimeTextView = cookingTimeTextView;
    this.eggsFreeChip = eggsFreeChip;
    this.fishFreeChip = fishFreeChip;
    this.glutenFreeChip = glutenFreeChip;
    this.ingredientGroupsRecyclerView = ingredientGroupsRecyclerView;
    this.ingredientsTextView = ingredientsTextView;
    this.lactoseFreeChip = lactoseFreeChip;
    this.logoImageView = logoImageView;
    this.milkFreeChip = milkFreeChip;
    this.mustardFreeChip = mustardFreeChip;
    this.nutsFreeChip = nutsFreeChip;
    this.peanutsFreeChip = peanutsFreeChip;
    this.portionsTextView = portionsTextView;
    this.preparationTimeTextView = preparationTimeTextView;
    this.ratingLinearLayout = ratingLinearLayout;
    this.ratingTextView = ratingTextView;
    this.recipeImageView = recipeImageView;
    this.recipeTitle = recipeTitle;
    this.seafoodFreeChip = seafoodFreeChip;
    this.sesameFreeChip = sesameFreeChip;
    this.simpleRatingBar = simpleRatingBar;
    this.soyaFreeChip = soyaFreeChip;
    this.stepGroupsRecyclerView = stepGroupsRecyclerView;
    this.stepsTextView = stepsTextView;
    this.toolbar = toolbar;
    this.totalTimeTextView = totalTimeTextView;
    this.wheatFreeChip = wheatFreeChip;
  }

  /**
   * Returns the instance handed to bind without a new lookup, so repeated calls give the same
   * view.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the root gets no layout params from a parent and stays
   * detached until the caller adds it, for example with setContentView.
   */
  @NonNull
  public static ActivitySearchResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving LayoutInflater the parent with attach set to false lets the parent build layout
    // params from the root's layout_ attributes while still returning the inflated root; with
    // true, inflate would return the parent instead, and bind would be handed the wrong view.
    View root = inflater.inflate(R.layout.activity_search_results, parent, false);
    // parent may be null only when attachToParent is false; with true and a null parent, addView
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root is added, so if a required view is missing, the exception comes
    // with the root already inside parent.
    return bind(root);
  }

  /**
   * Returns a binding only when all 28 ids resolve under rootView; the first that does not raises
   * NullPointerException. rootView must be the root of this layout, since it is cast to
   * ConstraintLayout at the end.
   */
  @NonNull
  public static ActivitySearchResultsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block is a shared failure exit. id is set before each lookup, so after any break
    // it still holds the id that was not found, and the code after the block reports it; a
    // complete set of views leaves through the return inside.
    missingId: {
      // Lookups run in field order and stop at the first miss. Example: if allergiesChipGroup is
      // found but cookingTimeTextView is not, the break leaves id = R.id.cookingTimeTextView and
      // eggsFreeChip onward are never searched, so only one missing view is named even if several
      // are absent.
      id = R.id.allergiesChipGroup;
      // findChildViewById searches rootView's children and their descendants, and returns null if
      // rootView is not a ViewGroup. Its result is cast to the variable's type, so a view with
      // this id but another class throws ClassCastException rather than breaking.
      ChipGroup allergiesChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (allergiesChipGroup == null) {
        break missingId;
      }

      id = R.id.cookingTimeTextView;
      TextView cookingTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (cookingTimeTextView == null) {
        break missingId;
      }

      id = R.id.eggsFreeChip;
      Chip eggsFreeChip = ViewBindings.findChildViewById(rootView, id);
      if (eggsFreeChip == null) {
        break missingId;
      }

      id = R.id.fishFreeChip;
      Chip fishFreeChip = ViewBindings.findChildViewById(rootView, id);
      if (fishFreeChip == null) {
        break missingId;
      }

      id = R.id.glutenFreeChip;
      Chip glutenFreeChip = ViewBindings.findChildViewById(rootView, id);
      if (glutenFreeChip == null) {
        break missingId;
      }

      id = R.id.ingredientGroupsRecyclerView;
      RecyclerView ingredientGroupsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (ingredientGroupsRecyclerView == null) {
        break missingId;
      }

      id = R.id.ingredientsTextView;
      TextView ingredientsTextView = ViewBindings.findChildViewById(rootView, id);
      if (ingredientsTextView == null) {
        break missingId;
      }

      id = R.id.lactoseFreeChip;
      Chip lactoseFreeChip = ViewBindings.findChildViewById(rootView, id);
      if (lactoseFreeChip == null) {
        break missingId;
      }

      id = R.id.logoImageView;
      ImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      id = R.id.milkFreeChip;
      Chip milkFreeChip = ViewBindings.findChildViewById(rootView, id);
      if (milkFreeChip == null) {
        break missingId;
      }

      id = R.id.mustardFreeChip;
      Chip mustardFreeChip = ViewBindings.findChildViewById(rootView, id);
      if (mustardFreeChip == null) {
        break missingId;
      }

      id = R.id.nutsFreeChip;
      Chip nutsFreeChip = ViewBindings.findChildViewById(rootView, id);
      if (nutsFreeChip == null) {
        break missingId;
      }

      id = R.id.peanutsFreeChip;
      Chip peanutsFreeChip = ViewBindings.findChildViewById(rootView, id);
      if (peanutsFreeChip == null) {
        break missingId;
      }

      id = R.id.portionsTextView;
      TextView portionsTextView = ViewBindings.findChildViewById(rootView, id);
      if (portionsTextView == null) {
        break missingId;
      }

      id = R.id.preparationTimeTextView;
      TextView preparationTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (preparationTimeTextView == null) {
        break missingId;
      }

      // A plain container looked up like the others; ratingTextView and simpleRatingBar are found
      // separately from rootView, not through it.
      id = R.id.ratingLinearLayout;
      LinearLayout ratingLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (ratingLinearLayout == null) {
        break missingId;
      }

      id = R.id.ratingTextView;
      TextView ratingTextView = ViewBindings.findChildViewById(rootView, id);
      if (ratingTextView == null) {
        break missingId;
      }

      id = R.id.recipeImageView;
      ImageView recipeImageView = ViewBindings.findChildViewById(rootView, id);
      if (recipeImageView == null) {
        break missingId;
      }

      id = R.id.recipeTitle;
      TextView recipeTitle = ViewBindings.findChildViewById(rootView, id);
      if (recipeTitle == null) {
        break missingId;
      }

      id = R.id.seafoodFreeChip;
      Chip seafoodFreeChip = ViewBindings.findChildViewById(rootView, id);
      if (seafoodFreeChip == null) {
        break missingId;
      }

      id = R.id.sesameFreeChip;
      Chip sesameFreeChip = ViewBindings.findChildViewById(rootView, id);
      if (sesameFreeChip == null) {
        break missingId;
      }

      id = R.id.simpleRatingBar;
      RatingBar simpleRatingBar = ViewBindings.findChildViewById(rootView, id);
      if (simpleRatingBar == null) {
        break missingId;
      }

      id = R.id.soyaFreeChip;
      Chip soyaFreeChip = ViewBindings.findChildViewById(rootView, id);
      if (soyaFreeChip == null) {
        break missingId;
      }

      id = R.id.stepGroupsRecyclerView;
      RecyclerView stepGroupsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (stepGroupsRecyclerView == null) {
        break missingId;
      }

      id = R.id.stepsTextView;
      TextView stepsTextView = ViewBindings.findChildViewById(rootView, id);
      if (stepsTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.totalTimeTextView;
      TextView totalTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (totalTimeTextView == null) {
        break missingId;
      }

      id = R.id.wheatFreeChip;
      Chip wheatFreeChip = ViewBindings.findChildViewById(rootView, id);
      if (wheatFreeChip == null) {
        break missingId;
      }

      // The root's own type is checked only here, after all children are found: a root that is not
      // a ConstraintLayout throws ClassCastException even when every child exists.
      return new ActivitySearchResultsBinding((ConstraintLayout) rootView, allergiesChipGroup,
          cookingTimeTextView, eggsFreeChip, fishFreeChip, glutenFreeChip,
          ingredientGroupsRecyclerView, ingredientsTextView, lactoseFreeChip, logoImageView,
          milkFreeChip, mustardFreeChip, nutsFreeChip, peanutsFreeChip, portionsTextView,
          preparationTimeTextView, ratingLinearLayout, ratingTextView, recipeImageView, recipeTitle,
          seafoodFreeChip, sesameFreeChip, simpleRatingBar, soyaFreeChip, stepGroupsRecyclerView,
          stepsTextView, toolbar, totalTimeTextView, wheatFreeChip);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // names the missing view rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
