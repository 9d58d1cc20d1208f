/*
 * Binds recipe_category_item_row, whose root is an androidx CardView holding an ImageView and two
 * TextViews. inflate builds the view tree and returns bind's result. bind finds categoryImage,
 * categoryName and limitedOffer in that order. It builds the holder only if all three exist, and
 * otherwise throws NullPointerException naming the first missing id.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class RecipeCategoryItemRowBinding implements ViewBinding {
  /**
   * The card itself, returned by getRoot; bind casts the given view to CardView for it.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView categoryImage;

  @NonNull
  public final TextView categoryName;

  @NonNull
  public final TextView limitedOffer;

  /**
   * Private, so every instance comes from bind with three children already found.
   */
  private RecipeCategoryItemRowBinding(@NonNull CardView rootView,
      @NonNull ImageView categoryImage, @NonNull TextView categoryName,
      @NonNull TextView limitedOffer) {
    this.rootView = rootView;
    this.categoryImage = categoryImage;
    this.categoryName = categoryName;
    this.limitedOffer = limitedOffer;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecipeCategoryItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecipeCategoryItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params for the card; attaching is done by addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.recipe_category_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecipeCategoryItemRowBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // The image is looked up first, so if it and any text view are both absent the message names
      // categoryImage.
      id = R.id.categoryImage;
      ImageView categoryImage = ViewBindings.findChildViewById(rootView, id);
      if (categoryImage == null) {
        break missingId;
      }

      id = R.id.categoryName;
      TextView categoryName = ViewBindings.findChildViewById(rootView, id);
      if (categoryName == null) {
        break missingId;
      }

      // limitedOffer is required like the others: a layout without this id fails bind even though
      // the other two views exist.
      id = R.id.limitedOffer;
      TextView limitedOffer = ViewBindings.findChildViewById(rootView, id);
      if (limitedOffer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a CardView; it runs only
      // after all three lookups succeed.
      return new RecipeCategoryItemRowBinding((CardView) rootView, categoryImage, categoryName,
          limitedOffer);
    }
    // getResourceName expands the failing id to package:type/entry for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
