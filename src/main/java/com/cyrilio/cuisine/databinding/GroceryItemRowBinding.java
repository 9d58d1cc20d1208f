/*
 * Binds a row layout with a RelativeLayout root to nine child views: a LinearLayout, three
 * TextViews, two MaterialButtons, an ImageView and two views typed only as View. inflate builds
 * the tree from grocery_item_row, and bind resolves each ID in declaration order. bind returns a
 * binding only when all nine lookups succeed, and otherwise throws with the first missing ID's
 * resource name.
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

import com.google.android.material.button.MaterialButton;
import com.cyrilio.cuisine.R;

public final class GroceryItemRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout containerLayout;

  @NonNull
  public final TextView groceryItemNameTextView;

  /**
   * Declared as plain View, so callers get no widget-specific methods without their own cast.
   */
  @NonNull
  public final View leftView;

  @NonNull
  public final MaterialButton minusButton;

  @NonNull
  public final MaterialButton plusButton;

  @NonNull
  public final TextView quantityTextView;

  @NonNull
  public final View rightView;

  @NonNull
  public final ImageView selectionImageView;

  @NonNull
  public final TextView unitSizeTextView;

  private GroceryItemRowBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout containerLayout, @NonNull TextView groceryItemNameTextView,
      @NonNull View leftView, @NonNull MaterialButton minusButton,
      @NonNull MaterialButton plusButton, @NonNull TextView quantityTextView,
      @NonNull View rightView, @NonNull ImageView selectionImageView,
      @NonNull TextView unitSizeTextView) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.groceryItemNameTextView = groceryItemNameTextView;
    this.leftView = leftView;
    this.minusButton = minusButton;
    this.plusButton = plusButton;
    this.quantityTextView = quantityTextView;
    this.rightView = rightView;
    this.selectionImageView = selectionImageView;
    this.unitSizeTextView = unitSizeTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroceryItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent is allowed only when attachToParent is false; otherwise addView below throws.
   */
  @NonNull
  public static GroceryItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only to build the root's layout params. The root is attached by
    // hand below, if at all, so the return value stays the row itself.
    View root = inflater.inflate(R.layout.grocery_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroceryItemRowBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id first. A break therefore leaves id naming the view that was not
    // found, and the constructor runs only after all nine checks pass.
    missingId: {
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

      id = R.id.leftView;
      // The assignment to View accepts any widget carrying this ID, so this lookup fails only when
      // the ID is absent.
      View leftView = ViewBindings.findChildViewById(rootView, id);
      if (leftView == null) {
        break missingId;
      }

      id = R.id.minusButton;
      MaterialButton minusButton = ViewBindings.findChildViewById(rootView, id);
      if (minusButton == null) {
        break missingId;
      }

      id = R.id.plusButton;
      MaterialButton plusButton = ViewBindings.findChildViewById(rootView, id);
      if (plusButton == null) {
        break missingId;
      }

      id = R.id.quantityTextView;
      TextView quantityTextView = ViewBindings.findChildViewById(rootView, id);
      if (quantityTextView == null) {
        break missingId;
      }

      id = R.id.rightView;
      View rightView = ViewBindings.findChildViewById(rootView, id);
      if (rightView == null) {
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

      // The cast requires a RelativeLayout as the row's top element; any other root throws
      // ClassCastException.
      return new GroceryItemRowBinding((RelativeLayout) rootView, containerLayout,
          groceryItemNameTextView, leftView, minusButton, plusButton, quantityTextView, rightView,
          selectionImageView, unitSizeTextView);
    }
    // Example: if plusButton is missing, the four lookups before it succeeded, id is
    // R.id.plusButton, and the message carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
