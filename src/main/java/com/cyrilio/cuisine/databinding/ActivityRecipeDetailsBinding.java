/*
 * Gives typed access to the views of the recipe details screen layout, so callers reach them
 * through fields instead of repeated id lookups. The static inflate methods build the view tree
 * from the layout resource, then hand its root to bind. bind looks up every required child by id,
 * stopping at the first one that is absent. On success it passes all views to the private
 * constructor, so a returned binding never holds a null field. The only state is the set of final
 * view references, fixed once at construction.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.cyrilio.cuisine.R;

/**
 * Immutable holder: every reference is assigned once in the constructor and never reassigned, so
 * one instance stays tied to the single view tree it was bound from.
 */
public final class ActivityRecipeDetailsBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed only through getRoot; bind casts the root
   * view to ConstraintLayout before storing it here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton addToGroceryListButton;

  @NonNull
  public final ChipGroup allergiesChipGroup;

  @NonNull
  public final TextView chefTextView;

  @NonNull
  public final TextView cookingTimeTextView;

  /**
   * One of several allergen Chip fields. Each is looked up separately by its own id in bind rather
   * than read from allergiesChipGroup, so a chip must carry its id in the layout to be found.
   */
  @NonNull
  public final Chip eggsFreeChip;

  @NonNull
  public final Chip fishFreeChip;

  @NonNull
  public final Chip glutenFreeChip;

  /**
   * Only the widget reference is held here; nothing in this class sets an adapter or layout
   * manager, so callers must configure it before it shows any rows.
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

  /**
   * minusPortionButton and plusPortionButton are only references; no click handling is attached in
   * this class, so any portion counting lives with the caller.
   */
  @NonNull
  public final MaterialButton minusPortionButton;

  @NonNull
  public final MaterialButton moreFromThisChefButton;

  @NonNull
  public final Chip mustardFreeChip;

  @NonNull
  public final Chip nutsFreeChip;

  @NonNull
  public final Chip peanutsFreeChip;

  @NonNull
  public final MaterialButton plusPortionButton;

  @NonNull
  public final LinearLayout portionsLinearLayout;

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

  /**
   * Held only as a reference; its rating value is whatever the layout or the caller sets, as this
   * class never reads or writes it.
   */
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
  public final ImageButton videoButton;

  @NonNull
  public final Chip wheatFreeChip;

  /**
   * Private, so the only way to get an instance is through bind, which calls this only after every
   * lookup has returned a non-null view. The parameter order must match the argument list in bind
   * exactly, because many parameters share a type and a swap would compile but wire the wrong view
   * to a field.
   */
  private ActivityRecipeDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton addToGroceryListButton, @NonNull ChipGroup allergiesChipGroup,
      @NonNull TextView chefTextView, @NonNull TextView cookingTimeTextView,
      @NonNull Chip eggsFreeChip, @NonNull Chip fishFreeChip, @NonNull Chip glutenFreeChip,
      @NonNull RecyclerView ingredientGroupsRecyclerView, @NonNull TextView ingredientsTextView,
      @NonNull Chip lactoseFreeChip, @NonNull ImageView logoImageView, @NonNull Chip milkFreeChip,
      @NonNull MaterialButton minusPortionButton, @NonNull MaterialButton moreFromThisChefButton,
      @NonNull Chip mustardFreeChip, @NonNull Chip nutsFreeChip, @NonNull Chip peanutsFreeChip,
      @NonNull MaterialButton plusPortionButton, @NonNull LinearLayout portionsLinearLayout,
      @NonNull TextView portionsTextView, @NonNull TextView preparationTimeTextView,
      @NonNull LinearLayout ratingLinearLayout, @NonNull TextView ratingTextView,
      @NonNull ImageView recipeImageView, @NonNull TextView recipeTitle,
      @NonNull Chip seafoodFreeChip, @NonNull Chip sesameFreeChip,
      @NonNull RatingBar simpleRatingBar, @NonNull Chip soyaFreeChip,
      @NonNull RecyclerView stepGroupsRecyclerView, @NonNull TextView stepsTextView,
      @NonNull Toolbar toolbar, @NonNull TextView totalTimeTextView,
      @NonNull ImageButton videoButton, @NonNull Chip wheatFreeChip) {
    // Plain reference assignments; the views themselves stay owned by the inflated tree, and the
    // binding just points into it.
    this.rootView = rootView;
    this.addToGroceryListButton = addToGroceryListButton;
    this.allergiesChipGroup = allergiesChipGroup;
    this.chefTextView = chefTextView;
    this.cookingTimeTextView = cookingTimeTextView;
    this.eggsFreeChip = eggsFreeChip;
    this.fishFreeChip = fishFreeChip;
    this.glutenFreeChip = glutenFreeChip;
    this.ingredientGroupsRecyclerView = ingredientGroupsRecyclerView;
    this.ingredientsTextView = ingredientsTextView;
    this.lactoseFreeChip = lactoseFreeChip;
    this.logoImageView = logoImageView;
    this.milkFreeChip = milkFreeChip;
    this.minusPortionButton = minusPortionButton;
    this.moreFromThisChefButton = moreFromThisChefButton;
    this.mustardFreeChip = mustardFreeChip;
    this.nutsFreeChip = nutsFreeChip;
    this.peanutsFreeChip = peanutsFreeChip;
    this.plusPortionButton = plusPortionButton;
    this.portionsLinearLayout = portionsLinearLayout;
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
    this.videoButton = videoButton;
    this.wheatFreeChip = wheatFreeChip;
  }

  /**
   * Returns the same ConstraintLayout that bind received, so adding this root to a container shows
   * the exact views the fields refer to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for the common case: no parent and no attaching, so the returned root is detached.
   * Because LayoutInflater gets no parent, it generates no layout params from one for the root
   * element.
   */
  @NonNull
  public static ActivityRecipeDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, otherwise the addView call below throws
   * a NullPointerException.
   */
  @NonNull
  public static ActivityRecipeDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed to the inflater even when attaching, so the inflater returns the
    // layout's own root rather than the parent. Passing parent still lets LayoutInflater create
    // layout params for the root that suit that parent; attaching is then done by hand below.
    View root = inflater.inflate(R.layout.activity_recipe_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing-id failure is raised once the root may already be
    // in parent.
    return bind(root);
  }

  /**
   * Accepts any view whose descendants carry all the required ids, whether it came from inflate or
   * from a tree inflated elsewhere. The final cast requires the root itself to be a
   * ConstraintLayout, otherwise a ClassCastException is thrown after all lookups succeed.
   */
  @NonNull
  public static ActivityRecipeDetailsBinding bind(@NonNull View rootView) {
    // Each lookup records its id; a missing view breaks out to report that id.
    int id;
    // Labeled block: a break skips the return and lands on the throw below, with id still holding
    // the id whose lookup failed. Only a complete run through all lookups reaches the return
    // inside the block.
    missingId: {
      // Lookups follow the field order and stop at the first miss. For example, if both
      // chefTextView and toolbar are absent, the search reaches chefTextView third, breaks there,
      // and the error names only chefTextView, so fixing one missing id can reveal the next.
      id = R.id.addToGroceryListButton;
      AppCompatButton addToGroceryListButton = ViewBindings.findChildViewById(rootView, id);
      if (addToGroceryListButton == null) {
        break missingId;
      }

      id = R.id.allergiesChipGroup;
      ChipGroup allergiesChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (allergiesChipGroup == null) {
        break missingId;
      }

      id = R.id.chefTextView;
      TextView chefTextView = ViewBindings.findChildViewById(rootView, id);
      if (chefTextView == null) {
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

      // Each local is typed by the assignment target, so a view with this id but a different class
      // fails with a ClassCastException here rather than being reported as missing.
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

      id = R.id.minusPortionButton;
      MaterialButton minusPortionButton = ViewBindings.findChildViewById(rootView, id);
      if (minusPortionButton == null) {
        break missingId;
      }

      id = R.id.moreFromThisChefButton;
      MaterialButton moreFromThisChefButton = ViewBindings.findChildViewById(rootView, id);
      if (moreFromThisChefButton == null) {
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

      id = R.id.plusPortionButton;
      MaterialButton plusPortionButton = ViewBindings.findChildViewById(rootView, id);
      if (plusPortionButton == null) {
        break missingId;
      }

      id = R.id.portionsLinearLayout;
      LinearLayout portionsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (portionsLinearLayout == null) {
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

      // The AndroidX Toolbar type is expected, so a layout using the framework Toolbar under this
      // id would fail the typed assignment.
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

      id = R.id.videoButton;
      ImageButton videoButton = ViewBindings.findChildViewById(rootView, id);
      if (videoButton == null) {
        break missingId;
      }

      // Last required lookup; passing this check means all listed views were found and the
      // constructor call cannot receive a null.
      id = R.id.wheatFreeChip;
      Chip wheatFreeChip = ViewBindings.findChildViewById(rootView, id);
      if (wheatFreeChip == null) {
        break missingId;
      }

      // The cast happens only here, after every child is found, so a root of the wrong type is
      // detected last.
      return new ActivityRecipeDetailsBinding((ConstraintLayout) rootView, addToGroceryListButton,
          allergiesChipGroup, chefTextView, cookingTimeTextView, eggsFreeChip, fishFreeChip,
          glutenFreeChip, ingredientGroupsRecyclerView, ingredientsTextView, lactoseFreeChip,
          logoImageView, milkFreeChip, minusPortionButton, moreFromThisChefButton, mustardFreeChip,
          nutsFreeChip, peanutsFreeChip, plusPortionButton, portionsLinearLayout, portionsTextView,
          preparationTimeTextView, ratingLinearLayout, ratingTextView, recipeImageView, recipeTitle,
          seafoodFreeChip, sesameFreeChip, simpleRatingBar, soyaFreeChip, stepGroupsRecyclerView,
          stepsTextView, toolbar, totalTimeTextView, videoButton, wheatFreeChip);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full name, such
    // as com.cyrilio.cuisine:id/toolbar, which makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is raised rather than a null being returned, so callers never receive
    // a partly bound object and need no null checks on the fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
