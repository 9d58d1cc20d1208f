/*
 * Binds recipe_category_selection_item_row: a LinearLayout root holding a category TextView and a
 * selection ImageView. inflate creates the tree and passes it to bind. bind looks up the text
 * first and then the image, and returns the holder only when both are found. Otherwise it throws
 * NullPointerException naming the first absent id.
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

public final class RecipeCategorySelectionItemRowBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it by casting the view it is given to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView categoryName;

  @NonNull
  public final ImageView selectionImageView;

  private RecipeCategorySelectionItemRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView categoryName, @NonNull ImageView selectionImageView) {
    this.rootView = rootView;
    this.categoryName = categoryName;
    this.selectionImageView = selectionImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecipeCategorySelectionItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecipeCategorySelectionItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; with attachToParent true it must be non-null, since
    // addView is called on it.
    View root = inflater.inflate(R.layout.recipe_category_selection_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecipeCategorySelectionItemRowBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // Checked before the image, so when both are absent the message names categoryName.
      id = R.id.categoryName;
      TextView categoryName = ViewBindings.findChildViewById(rootView, id);
      if (categoryName == null) {
        break missingId;
      }

      // The found view is cast to ImageView, so a view with this id of another type throws
      // ClassCastException instead of the missing-view error.
      id = R.id.selectionImageView;
      ImageView selectionImageView = ViewBindings.findChildViewById(rootView, id);
      if (selectionImageView == null) {
        break missingId;
      }

      // Reached only with both children present; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new RecipeCategorySelectionItemRowBinding((LinearLayout) rootView, categoryName,
          selectionImageView);
    }
    // id holds the lookup that failed; getResourceName gives its package:type/entry form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
