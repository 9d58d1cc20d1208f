/*
 * Binds the create/edit meal screen layout, rooted in a ConstraintLayout, to typed references.
 * These are its toolbar, a name edit field and its section, a grocery-item RecyclerView with a
 * heading text view, a selection button, and the views with the emptyList ids. inflate builds the
 * activity_menu_create_edit_meal tree, optionally attaches it, and passes the root to bind. bind
 * finds all nine children by id before building the binding. When a child is missing, it throws a
 * NullPointerException naming the first one absent.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class ActivityMenuCreateEditMealBinding implements ViewBinding {
  /**
   * Root of the inflated tree, exposed through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The two text views and the LinearLayout with the emptyListTextViews id are bound as separate
   * fields, each checked by its own lookup.
   */
  @NonNull
  public final TextView emptyListTextView1;

  @NonNull
  public final TextView emptyListTextView2;

  @NonNull
  public final LinearLayout emptyListTextViews;

  /**
   * Only located here; it has no adapter or layout manager set by this class.
   */
  @NonNull
  public final RecyclerView mealGroceryItemsRecyclerView;

  @NonNull
  public final TextView mealItemsTextView;

  @NonNull
  public final LinearLayout mealNameSection;

  @NonNull
  public final AppCompatEditText nameEditText;

  @NonNull
  public final AppCompatButton selectGroceryItemsButton;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, and only with non-null views, so every field is set once and never null.
   */
  private ActivityMenuCreateEditMealBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptyListTextView1, @NonNull TextView emptyListTextView2,
      @NonNull LinearLayout emptyListTextViews, @NonNull RecyclerView mealGroceryItemsRecyclerView,
      @NonNull TextView mealItemsTextView, @NonNull LinearLayout mealNameSection,
      @NonNull AppCompatEditText nameEditText, @NonNull AppCompatButton selectGroceryItemsButton,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.emptyListTextView1 = emptyListTextView1;
    this.emptyListTextView2 = emptyListTextView2;
    this.emptyListTextViews = emptyListTextViews;
    this.mealGroceryItemsRecyclerView = mealGroceryItemsRecyclerView;
    this.mealItemsTextView = mealItemsTextView;
    this.mealNameSection = mealNameSection;
    this.nameEditText = nameEditText;
    this.selectGroceryItemsButton = selectGroceryItemsButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMenuCreateEditMealBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMenuCreateEditMealBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the returned view is the layout root that bind expects.
    // Attaching with the inflater would return the parent instead.
    View root = inflater.inflate(R.layout.activity_menu_create_edit_meal, parent, false);
    // parent must be non-null when attachToParent is true, else addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMenuCreateEditMealBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    // id is set before each lookup, so a break leaves it on the first missing view. For example,
    // if mealItemsTextView and toolbar are both gone, the message names mealItemsTextView.
    missingId: {
      id = R.id.emptyListTextView1;
      // findChildViewById looks only below rootView, never at rootView itself.
      TextView emptyListTextView1 = ViewBindings.findChildViewById(rootView, id);
      if (emptyListTextView1 == null) {
        break missingId;
      }

      id = R.id.emptyListTextView2;
      TextView emptyListTextView2 = ViewBindings.findChildViewById(rootView, id);
      if (emptyListTextView2 == null) {
        break missingId;
      }

      id = R.id.emptyListTextViews;
      LinearLayout emptyListTextViews = ViewBindings.findChildViewById(rootView, id);
      if (emptyListTextViews == null) {
        break missingId;
      }

      id = R.id.mealGroceryItemsRecyclerView;
      RecyclerView mealGroceryItemsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (mealGroceryItemsRecyclerView == null) {
        break missingId;
      }

      id = R.id.mealItemsTextView;
      TextView mealItemsTextView = ViewBindings.findChildViewById(rootView, id);
      if (mealItemsTextView == null) {
        break missingId;
      }

      id = R.id.mealNameSection;
      LinearLayout mealNameSection = ViewBindings.findChildViewById(rootView, id);
      if (mealNameSection == null) {
        break missingId;
      }

      id = R.id.nameEditText;
      AppCompatEditText nameEditText = ViewBindings.findChildViewById(rootView, id);
      if (nameEditText == null) {
        break missingId;
      }

      id = R.id.selectGroceryItemsButton;
      AppCompatButton selectGroceryItemsButton = ViewBindings.findChildViewById(rootView, id);
      if (selectGroceryItemsButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all nine children were found; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new ActivityMenuCreateEditMealBinding((ConstraintLayout) rootView, emptyListTextView1,
          emptyListTextView2, emptyListTextViews, mealGroceryItemsRecyclerView, mealItemsTextView,
          mealNameSection, nameEditText, selectGroceryItemsButton, toolbar);
    }
    // Converts the missing numeric id to its "package:type/entry" name for the message;
    // getResourceName throws Resources.NotFoundException for an unnamed id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
