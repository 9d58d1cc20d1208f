/*
 * Holds typed references to the three required views of the recipe_ingredient_row layout. Both
 * inflate overloads build the view tree from that layout and pass it to bind, which looks up each
 * child by ID and calls the private constructor only after all three are found, so every instance
 * has non-null fields. bind can also wrap a tree inflated elsewhere, provided its root is a
 * LinearLayout.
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

public final class RecipeIngredientRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View availabilityView;

  @NonNull
  public final TextView ingredientNameTextView;

  @NonNull
  public final ImageView selectionImageView;

  private RecipeIngredientRowBinding(@NonNull LinearLayout rootView,
      @NonNull View availabilityView, @NonNull TextView ingredientNameTextView,
      @NonNull ImageView selectionImageView) {
    this.rootView = rootView;
    this.availabilityView = availabilityView;
    this.ingredientNameTextView = ingredientNameTextView;
    this.selectionImageView = selectionImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecipeIngredientRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecipeIngredientRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets parent supply layout parameters without attaching the row, and makes the
    // inflater return the row root itself; the addView below attaches it only when asked.
    View root = inflater.inflate(R.layout.recipe_ingredient_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecipeIngredientRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so after a break it still holds the ID that failed; for
    // example, a missing ingredientNameTextView leaves id at R.id.ingredientNameTextView, and that
    // view's resource name ends the exception message.
    missingId: {
      id = R.id.availabilityView;
      View availabilityView = ViewBindings.findChildViewById(rootView, id);
      if (availabilityView == null) {
        break missingId;
      }

      id = R.id.ingredientNameTextView;
      TextView ingredientNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (ingredientNameTextView == null) {
        break missingId;
      }

      id = R.id.selectionImageView;
      ImageView selectionImageView = ViewBindings.findChildViewById(rootView, id);
      if (selectionImageView == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all lookups succeed, so a root of another type
      // throws ClassCastException rather than the missing-view error.
      return new RecipeIngredientRowBinding((LinearLayout) rootView, availabilityView,
          ingredientNameTextView, selectionImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
