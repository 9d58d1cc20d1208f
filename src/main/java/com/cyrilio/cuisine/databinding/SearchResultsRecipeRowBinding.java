/*
 * Exposes six required child views of the search_results_recipe_row layout, rooted in a CardView.
 * Both inflate overloads inflate that layout and pass the root to bind, which checks the six IDs
 * in a fixed order and builds the binding only if all are found. Otherwise it throws, naming the
 * first missing view.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class SearchResultsRecipeRowBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView cookingTimeTextView;

  @NonNull
  public final TextView preparationTimeTextView;

  /**
   * ratingTextView and simpleRatingBar are separate views; nothing here links the text to the
   * bar's value, so callers set each one.
   */
  @NonNull
  public final TextView ratingTextView;

  @NonNull
  public final ImageView recipeImage;

  @NonNull
  public final TextView recipeName;

  @NonNull
  public final RatingBar simpleRatingBar;

  /**
   * Only bind reaches this private constructor, after every lookup has returned a view.
   */
  private SearchResultsRecipeRowBinding(@NonNull CardView rootView,
      @NonNull TextView cookingTimeTextView, @NonNull TextView preparationTimeTextView,
      @NonNull TextView ratingTextView, @NonNull ImageView recipeImage,
      @NonNull TextView recipeName, @NonNull RatingBar simpleRatingBar) {
    this.rootView = rootView;
    this.cookingTimeTextView = cookingTimeTextView;
    this.preparationTimeTextView = preparationTimeTextView;
    this.ratingTextView = ratingTextView;
    this.recipeImage = recipeImage;
    this.recipeName = recipeName;
    this.simpleRatingBar = simpleRatingBar;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResultsRecipeRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the card is neither attached nor given container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResultsRecipeRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater, so the CardView root comes back detached
    // and bind gets the card itself; addView attaches it afterwards when requested.
    View root = inflater.inflate(R.layout.search_results_recipe_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultsRecipeRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Checks run from cookingTimeTextView to simpleRatingBar in field order; if recipeImage is the
    // first null one, the three text views before it were found, the last two are never looked up,
    // and id is left at R.id.recipeImage.
    missingId: {
      id = R.id.cookingTimeTextView;
      TextView cookingTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (cookingTimeTextView == null) {
        break missingId;
      }

      id = R.id.preparationTimeTextView;
      TextView preparationTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (preparationTimeTextView == null) {
        break missingId;
      }

      id = R.id.ratingTextView;
      TextView ratingTextView = ViewBindings.findChildViewById(rootView, id);
      if (ratingTextView == null) {
        break missingId;
      }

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

      id = R.id.simpleRatingBar;
      RatingBar simpleRatingBar = ViewBindings.findChildViewById(rootView, id);
      if (simpleRatingBar == null) {
        break missingId;
      }

      // The CardView cast happens only here, so a wrong root type shows up as ClassCastException
      // after the six lookups rather than as a missing view.
      return new SearchResultsRecipeRowBinding((CardView) rootView, cookingTimeTextView,
          preparationTimeTextView, ratingTextView, recipeImage, recipeName, simpleRatingBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
