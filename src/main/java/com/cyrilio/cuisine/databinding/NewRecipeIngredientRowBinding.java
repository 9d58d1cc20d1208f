/*
 * Wraps the new_recipe_ingredient_row layout, whose whole tree is a single TextView. bind does no
 * child lookup: it casts the given view and stores it both as the root and as ingredientTextView.
 * Every instance therefore holds one view under two names.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cyrilio.cuisine.R;

public final class NewRecipeIngredientRowBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView ingredientTextView;

  private NewRecipeIngredientRowBinding(@NonNull TextView rootView,
      @NonNull TextView ingredientTextView) {
    this.rootView = rootView;
    this.ingredientTextView = ingredientTextView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static NewRecipeIngredientRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewRecipeIngredientRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; when attachToParent is true it must be non-null for the
    // addView call.
    View root = inflater.inflate(R.layout.new_recipe_ingredient_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewRecipeIngredientRowBinding bind(@NonNull View rootView) {
    // There is no id lookup here to fail on a null view, so this check throws NullPointerException
    // with the message "rootView" instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is not a TextView; the same view then also
    // becomes the root below.
    TextView ingredientTextView = (TextView) rootView;

    return new NewRecipeIngredientRowBinding((TextView) rootView, ingredientTextView);
  }
}
