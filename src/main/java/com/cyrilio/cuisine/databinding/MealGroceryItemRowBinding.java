/*
 * Holds typed references to the views of the meal_grocery_item_row layout: a RelativeLayout root,
 * a container LinearLayout, four TextViews and a selection ImageView. Both inflate overloads end
 * in bind, which looks up each child by id in a fixed order. If all are found, bind builds the
 * holder through the private constructor; otherwise it throws, naming the first id it could not
 * find. The references are final and set once, so a holder stays tied to the one view tree it was
 * bound to.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class MealGroceryItemRowBinding implements ViewBinding {
  /**
   * Root of the row and the value getRoot returns; bind casts whatever view it is given to
   * RelativeLayout, so a layout with a different root type fails there.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout containerLayout;

  @NonNull
  public final TextView groceryItemNameTextView;

  @NonNull
  public final TextView quantityLabel;

  @NonNull
  public final TextView quantityTextView;

  @NonNull
  public final ImageView selectionImageView;

  @NonNull
  public final TextView unitSizeTextView;

  /**
   * Private, so the only way to get an instance is through bind, after every child lookup has
   * returned non-null.
   */
  private MealGroceryItemRowBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout containerLayout, @NonNull TextView groceryItemNameTextView,
      @NonNull TextView quantityLabel, @NonNull TextView quantityTextView,
      @NonNull ImageView selectionImageView, @NonNull TextView unitSizeTextView) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.groceryItemNameTextView = groceryItemNameTextView;
    this.quantityLabel = quantityLabel;
    this.quantityTextView = quantityTextView;
    this.selectionImageView = selectionImageView;
    this.unitSizeTextView = unitSizeTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is passed, so the root gets no layout params from a container and is attached
   * nowhere until the caller adds it.
   */
  @NonNull
  public static MealGroceryItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MealGroceryItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false in this call, so parent only supplies layout params for the
    // root and attaching is left to the addView below; when attachToParent is true, parent must be
    // non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.meal_grocery_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MealGroceryItemRowBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // Lookups run in this order, so when several ids are missing only the first is reported; for
      // example, with both containerLayout and quantityLabel absent, the message names
      // containerLayout.
      id = R.id.containerLayout;
      LinearLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.groceryItemNameTextView;
      TextView groceryItemNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (groceryItemNameTextView == null) {
        break missingId;
      }

      id = R.id.quantityLabel;
      TextView quantityLabel = ViewBindings.findChildViewById(rootView, id);
      if (quantityLabel == null) {
        break missingId;
      }

      id = R.id.quantityTextView;
      TextView quantityTextView = ViewBindings.findChildViewById(rootView, id);
      if (quantityTextView == null) {
        break missingId;
      }

      id = R.id.selectionImageView;
      ImageView selectionImageView = ViewBindings.findChildViewById(rootView, id);
      if (selectionImageView == null) {
        break missingId;
      }

      id = R.id.unitSizeTextView;
      TextView unitSizeTextView = ViewBindings.findChildViewById(rootView, id);
      if (unitSizeTextView == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null; the root cast throws
      // ClassCastException, not the missing-view error, if the root is not a RelativeLayout.
      return new MealGroceryItemRowBinding((RelativeLayout) rootView, containerLayout,
          groceryItemNameTextView, quantityLabel, quantityTextView, selectionImageView,
          unitSizeTextView);
    }
    // id still holds the id that failed; getResourceName turns it into the package:type/entry
    // form, so an absent quantityLabel gives a message ending in id/quantityLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
