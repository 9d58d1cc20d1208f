/*
 * Wraps the recipe_item_row layout, whose root is a MaterialCardView, and exposes three of its
 * child views plus the card itself. The inflate overloads feed the inflated root to bind, which
 * checks that the three child IDs exist before building an instance. getRoot returns the same card
 * that recipeCardView holds.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.cyrilio.cuisine.R;

public final class RecipeItemRowBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView recipeAuthor;

  /**
   * Set from the root in bind, so this field and getRoot always refer to one and the same card.
   */
  @NonNull
  public final MaterialCardView recipeCardView;

  @NonNull
  public final ImageView recipeImage;

  @NonNull
  public final TextView recipeName;

  private RecipeItemRowBinding(@NonNull MaterialCardView rootView, @NonNull TextView recipeAuthor,
      @NonNull MaterialCardView recipeCardView, @NonNull ImageView recipeImage,
      @NonNull TextView recipeName) {
    this.rootView = rootView;
    this.recipeAuthor = recipeAuthor;
    this.recipeCardView = recipeCardView;
    this.recipeImage = recipeImage;
    this.recipeName = recipeName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecipeItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecipeItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the parent only shapes the root's layout parameters; attaching is left to the
    // addView call below, so the card, not the parent, goes to bind.
    View root = inflater.inflate(R.layout.recipe_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecipeItemRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.recipeAuthor;
      TextView recipeAuthor = ViewBindings.findChildViewById(rootView, id);
      if (recipeAuthor == null) {
        break missingId;
      }

      // The card is the root itself rather than a child, so it needs no lookup and never triggers
      // the missing-view exception; a root that is not a MaterialCardView fails here with
      // ClassCastException, before the image and name lookups run.
      MaterialCardView recipeCardView = (MaterialCardView) rootView;

      id = R.id.recipeImage;
      ImageView recipeImage = ViewBindings.findChildViewById(rootView, id);
      if (recipeImage == null) {
        break missingId;
      }

      id = R.id.recipeName;
      TextView recipeName = ViewBindings.findChildViewById(rootView, id);
      if (recipeName == null) {
        break missingId;
      }

      return new RecipeItemRowBinding((MaterialCardView) rootView, recipeAuthor, recipeCardView,
          recipeImage, recipeName);
    }
    // id holds the last ID tried, so a missing recipeImage yields its full resource name after the
    // fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
