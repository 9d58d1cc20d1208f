/*
 * Binds recipe_ingredient_group_row: a LinearLayout root with a group-name TextView and a
 * RecyclerView for the group's ingredients. inflate builds the tree and returns bind's result.
 * bind finds the text view, then the RecyclerView, and throws NullPointerException naming the
 * first one missing. Only references are stored here, and no adapter or layout manager is set on
 * the list.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class RecipeIngredientGroupRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView ingredientGroupNameTextView;

  /**
   * Found by id and stored as-is; whatever fills this list must set its adapter and layout manager
   * after bind returns.
   */
  @NonNull
  public final RecyclerView ingredientsRecyclerView;

  /**
   * Private, so instances come only from bind once both children are found.
   */
  private RecipeIngredientGroupRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView ingredientGroupNameTextView,
      @NonNull RecyclerView ingredientsRecyclerView) {
    this.rootView = rootView;
    this.ingredientGroupNameTextView = ingredientGroupNameTextView;
    this.ingredientsRecyclerView = ingredientsRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecipeIngredientGroupRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecipeIngredientGroupRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params for the root; attaching is done by addView below and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.recipe_ingredient_group_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecipeIngredientGroupRowBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // Looked up first, so if both children are absent the message names
      // ingredientGroupNameTextView.
      id = R.id.ingredientGroupNameTextView;
      TextView ingredientGroupNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (ingredientGroupNameTextView == null) {
        break missingId;
      }

      id = R.id.ingredientsRecyclerView;
      // The result is cast to RecyclerView, so a view with this id of another type throws
      // ClassCastException rather than the missing-view error.
      RecyclerView ingredientsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (ingredientsRecyclerView == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the root cast throws ClassCastException if the
      // layout's root is not a LinearLayout.
      return new RecipeIngredientGroupRowBinding((LinearLayout) rootView,
          ingredientGroupNameTextView, ingredientsRecyclerView);
    }
    // getResourceName turns the failing id into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
