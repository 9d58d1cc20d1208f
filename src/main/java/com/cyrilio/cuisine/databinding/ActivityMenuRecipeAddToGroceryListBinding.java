/*
 * Binds the activity_menu_recipe_add_to_grocery_list layout to a holder with five typed widget
 * fields under a ConstraintLayout root: a button, a RecyclerView, a text view, a NestedScrollView
 * and a Toolbar. Control passes from the one-argument inflate to the three-argument inflate, then
 * to bind, and from bind to the private constructor. The constructor is reached only after every
 * view has been found, so a holder is only ever built complete. Holders share no state.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class ActivityMenuRecipeAddToGroceryListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton addToGroceryListButton;

  @NonNull
  public final RecyclerView ingredientGroupsRecyclerView;

  @NonNull
  public final TextView ingredientsTextView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Called only from bind, and only with views that were all found. Each field is assigned once
   * here and stays non-null.
   */
  private ActivityMenuRecipeAddToGroceryListBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton addToGroceryListButton,
      @NonNull RecyclerView ingredientGroupsRecyclerView, @NonNull TextView ingredientsTextView,
      @NonNull NestedScrollView scrollView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addToGroceryListButton = addToGroceryListButton;
    this.ingredientGroupsRecyclerView = ingredientGroupsRecyclerView;
    this.ingredientsTextView = ingredientsTextView;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMenuRecipeAddToGroceryListBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Without a parent, no parent layout params apply and the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMenuRecipeAddToGroceryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's own root for bind, while the parent
    // still supplies layout params. With attachToParent true, a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_menu_recipe_add_to_grocery_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMenuRecipeAddToGroceryListBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its ID.
    int id;
    // A break out of this labeled block jumps past the return to the exception code, with id
    // holding the failing ID.
    missingId: {
      id = R.id.addToGroceryListButton;
      AppCompatButton addToGroceryListButton = ViewBindings.findChildViewById(rootView, id);
      if (addToGroceryListButton == null) {
        break missingId;
      }

      // Checks follow alphabetical name order. If both ingredientGroupsRecyclerView and scrollView
      // are missing, this check breaks first and only this ID is reported.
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

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw ClassCastException.
      return new ActivityMenuRecipeAddToGroceryListBinding((ConstraintLayout) rootView,
          addToGroceryListButton, ingredientGroupsRecyclerView, ingredientsTextView, scrollView,
          toolbar);
    }
    // The name comes back as package:id/name, for example ending in id/scrollView when the scroll
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
