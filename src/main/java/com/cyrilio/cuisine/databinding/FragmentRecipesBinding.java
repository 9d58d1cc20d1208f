/*
 * Binds the recipes screen layout under a ConstraintLayout root to eight typed child references:
 * three RecyclerViews, three TextViews, and the search field with its container. Either inflate
 * overload builds the view tree and delegates to bind, the only place that resolves IDs. bind
 * checks the views in declaration order. It either returns a complete binding or throws an
 * exception naming the first absent ID.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cyrilio.cuisine.R;

public final class FragmentRecipesBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the view a caller adds to or returns as its on-screen content.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptyRecipeListTextView;

  @NonNull
  public final RecyclerView favoriteRecipesRecyclerView;

  @NonNull
  public final TextView favoriteRecipesTextView;

  @NonNull
  public final RecyclerView recipeCategoriesRecyclerView;

  @NonNull
  public final RecyclerView recipesRecyclerView;

  @NonNull
  public final TextView recipesTextView;

  @NonNull
  public final TextInputEditText searchBox;

  @NonNull
  public final TextInputLayout searchBoxContainer;

  private FragmentRecipesBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptyRecipeListTextView,
      @NonNull RecyclerView favoriteRecipesRecyclerView, @NonNull TextView favoriteRecipesTextView,
      @NonNull RecyclerView recipeCategoriesRecyclerView,
      @NonNull RecyclerView recipesRecyclerView, @NonNull TextView recipesTextView,
      @NonNull TextInputEditText searchBox, @NonNull TextInputLayout searchBoxContainer) {
    this.rootView = rootView;
    this.emptyRecipeListTextView = emptyRecipeListTextView;
    this.favoriteRecipesRecyclerView = favoriteRecipesRecyclerView;
    this.favoriteRecipesTextView = favoriteRecipesTextView;
    this.recipeCategoriesRecyclerView = recipeCategoriesRecyclerView;
    this.recipesRecyclerView = recipesRecyclerView;
    this.recipesTextView = recipesTextView;
    this.searchBox = searchBox;
    this.searchBoxContainer = searchBoxContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Produces a detached tree whose root has no layout params from a container.
   */
  @NonNull
  public static FragmentRecipesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecipesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with parent so the root's layout attributes are resolved, but never lets the
    // inflater attach it. That keeps the return value the layout root.
    View root = inflater.inflate(R.layout.fragment_recipes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecipesBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup below assigns id before searching, so the error path after the block always
    // knows which ID was being sought.
    missingId: {
      id = R.id.emptyRecipeListTextView;
      TextView emptyRecipeListTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyRecipeListTextView == null) {
        break missingId;
      }

      id = R.id.favoriteRecipesRecyclerView;
      RecyclerView favoriteRecipesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (favoriteRecipesRecyclerView == null) {
        break missingId;
      }

      id = R.id.favoriteRecipesTextView;
      TextView favoriteRecipesTextView = ViewBindings.findChildViewById(rootView, id);
      if (favoriteRecipesTextView == null) {
        break missingId;
      }

      id = R.id.recipeCategoriesRecyclerView;
      RecyclerView recipeCategoriesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recipeCategoriesRecyclerView == null) {
        break missingId;
      }

      id = R.id.recipesRecyclerView;
      RecyclerView recipesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recipesRecyclerView == null) {
        break missingId;
      }

      id = R.id.recipesTextView;
      TextView recipesTextView = ViewBindings.findChildViewById(rootView, id);
      if (recipesTextView == null) {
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

      // Reached only when all eight lookups found a view. A root that is not a ConstraintLayout
      // fails this cast with ClassCastException.
      return new FragmentRecipesBinding((ConstraintLayout) rootView, emptyRecipeListTextView,
          favoriteRecipesRecyclerView, favoriteRecipesTextView, recipeCategoriesRecyclerView,
          recipesRecyclerView, recipesTextView, searchBox, searchBoxContainer);
    }
    // If recipeCategoriesRecyclerView is missing, the first three lookups have succeeded and id
    // equals R.id.recipeCategoriesRecyclerView. The message then ends with that resource's full
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means every public field of a returned binding is
    // non-null, as the annotations state.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
