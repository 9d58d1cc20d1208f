/*
 * Binds the activity_menu_meal_add_to_grocery_list layout to a holder with one typed field per
 * required widget: a button, a text view, a RecyclerView, a NestedScrollView and a Toolbar, all
 * under a ConstraintLayout root. The one-argument inflate calls the three-argument inflate, which
 * inflates the layout and passes its root to bind. bind looks up every widget and calls the
 * private constructor only after all of them are found, so a holder exists only in complete form.
 * Holders share no state.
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

public final class ActivityMenuMealAddToGroceryListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton addToGroceryListButton;

  @NonNull
  public final TextView ingredientsTextView;

  @NonNull
  public final RecyclerView itemsRecyclerView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, and only once all five lookups have returned a view, so every public
   * field is non-null and fixed for the holder's life.
   */
  private ActivityMenuMealAddToGroceryListBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton addToGroceryListButton, @NonNull TextView ingredientsTextView,
      @NonNull RecyclerView itemsRecyclerView, @NonNull NestedScrollView scrollView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addToGroceryListButton = addToGroceryListButton;
    this.ingredientsTextView = ingredientsTextView;
    this.itemsRecyclerView = itemsRecyclerView;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMenuMealAddToGroceryListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from a parent and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMenuMealAddToGroceryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving inflate the parent with attachToRoot false still applies the parent's layout params,
    // and inflate returns the layout's own root, which is what bind needs. If attachToParent is
    // true, the parent must not be null, because a null parent makes addView throw
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_menu_meal_add_to_grocery_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMenuMealAddToGroceryListBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its ID.
    int id;
    // A break out of this labeled block skips the return and falls through to the exception, with
    // id still holding the ID that failed.
    missingId: {
      id = R.id.addToGroceryListButton;
      AppCompatButton addToGroceryListButton = ViewBindings.findChildViewById(rootView, id);
      if (addToGroceryListButton == null) {
        break missingId;
      }

      id = R.id.ingredientsTextView;
      TextView ingredientsTextView = ViewBindings.findChildViewById(rootView, id);
      if (ingredientsTextView == null) {
        break missingId;
      }

      id = R.id.itemsRecyclerView;
      RecyclerView itemsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (itemsRecyclerView == null) {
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

      // The layout's root must be a ConstraintLayout; any other root type makes this cast throw
      // ClassCastException.
      return new ActivityMenuMealAddToGroceryListBinding((ConstraintLayout) rootView,
          addToGroceryListButton, ingredientsTextView, itemsRecyclerView, scrollView, toolbar);
    }
    // The resource name has the form package:id/name, so if the toolbar is missing the message
    // ends in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
