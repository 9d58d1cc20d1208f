/*
 * Gives typed access to the food_category_item_row layout: a LinearLayout root holding a checkmark
 * ImageView and a category name TextView. The one-argument inflate produces a detached row, while
 * the three-argument one inflates against a parent and may attach it. Both return the result of
 * bind, which is also the entry point for a row view created elsewhere.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class FoodCategoryItemRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView categoryCheckmarkImageView;

  @NonNull
  public final TextView categoryNameTextView;

  private FoodCategoryItemRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView categoryCheckmarkImageView, @NonNull TextView categoryNameTextView) {
    this.rootView = rootView;
    this.categoryCheckmarkImageView = categoryCheckmarkImageView;
    this.categoryNameTextView = categoryNameTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FoodCategoryItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes from the XML are not turned into
    // LayoutParams, and the row is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FoodCategoryItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.food_category_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FoodCategoryItemRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.categoryCheckmarkImageView;
      ImageView categoryCheckmarkImageView = ViewBindings.findChildViewById(rootView, id);
      if (categoryCheckmarkImageView == null) {
        break missingId;
      }

      id = R.id.categoryNameTextView;
      TextView categoryNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (categoryNameTextView == null) {
        break missingId;
      }

      // Reached only after both lookups returned non-null, so every field of the new binding is
      // set. Any failure instead jumps to the message code below.
      return new FoodCategoryItemRowBinding((LinearLayout) rootView, categoryCheckmarkImageView,
          categoryNameTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
