/*
 * Maps the activity_recipes layout onto five typed fields under a ConstraintLayout root: a
 * TextView, a RecyclerView, a TextInputEditText, a TextInputLayout and a Toolbar. Inflation goes
 * through bind, which verifies every child before constructing, and getRoot returns the
 * ConstraintLayout for display.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cyrilio.cuisine.R;

public final class ActivityRecipesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptyRecipeListTextView;

  @NonNull
  public final RecyclerView recipesRecyclerView;

  @NonNull
  public final TextInputEditText searchBox;

  @NonNull
  public final TextInputLayout searchBoxContainer;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, after all five lookups returned non-null views.
   */
  private ActivityRecipesBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptyRecipeListTextView, @NonNull RecyclerView recipesRecyclerView,
      @NonNull TextInputEditText searchBox, @NonNull TextInputLayout searchBoxContainer,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.emptyRecipeListTextView = emptyRecipeListTextView;
    this.recipesRecyclerView = recipesRecyclerView;
    this.searchBox = searchBox;
    this.searchBoxContainer = searchBoxContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecipesBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached; the caller adds getRoot() to the view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecipesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater apply the parent's layout params
    // while attachment stays under the attachToParent flag. That flag needs a non-null parent when
    // true.
    View root = inflater.inflate(R.layout.activity_recipes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecipesBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out to the error below.
    int id;
    missingId: {
      // Each lookup overwrites id before searching, so on failure id identifies exactly the child
      // that was not found; for example, a layout lacking searchBox leaves id at R.id.searchBox.
      id = R.id.emptyRecipeListTextView;
      TextView emptyRecipeListTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyRecipeListTextView == null) {
        break missingId;
      }

      id = R.id.recipesRecyclerView;
      RecyclerView recipesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recipesRecyclerView == null) {
        break missingId;
      }

      id = R.id.searchBox;
      TextInputEditText searchBox = ViewBindings.findChildViewById(rootView, id);
      if (searchBox == null) {
        break missingId;
      }

      id = R.id.searchBoxContainer;
      TextInputLayout searchBoxContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchBoxContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; a root of another type throws ClassCastException here
      // rather than the missing-view error below.
      return new ActivityRecipesBinding((ConstraintLayout) rootView, emptyRecipeListTextView,
          recipesRecyclerView, searchBox, searchBoxContainer, toolbar);
    }
    // Only reached by a break out of the labelled block, so id is always the first required child
    // that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
