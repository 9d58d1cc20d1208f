/*
 * Binds the recipe notes screen: a RelativeLayout root holding an empty-notes layout, the notes
 * list and a toolbar. inflate loads activity_recipe_notes and calls bind. bind finds each of the
 * three views, fails with the missing id if any is absent, and casts the root before building the
 * object. All three fields are therefore non-null once an instance exists.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class ActivityRecipeNotesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as LinearLayout; a layout that uses another view type for this id would no longer match
   * the declared type.
   */
  @NonNull
  public final LinearLayout emptyNotesLayout;

  /**
   * Required; the list must be present for bind to succeed.
   */
  @NonNull
  public final RecyclerView recipeNotesRecyclerView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityRecipeNotesBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout emptyNotesLayout, @NonNull RecyclerView recipeNotesRecyclerView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.emptyNotesLayout = emptyNotesLayout;
    this.recipeNotesRecyclerView = recipeNotesRecyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecipeNotesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecipeNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only shapes layout params here; adding to it happens below and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_recipe_notes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecipeNotesBinding bind(@NonNull View rootView) {
    // Leaves the block as soon as a required view is missing; id then names that view.
    int id;
    // Checks run in field order, so the reported id is the first missing one among the three.
    missingId: {
      id = R.id.emptyNotesLayout;
      LinearLayout emptyNotesLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyNotesLayout == null) {
        break missingId;
      }

      id = R.id.recipeNotesRecyclerView;
      RecyclerView recipeNotesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recipeNotesRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after every child is found; another root type
      // throws ClassCastException here.
      return new ActivityRecipeNotesBinding((RelativeLayout) rootView, emptyNotesLayout,
          recipeNotesRecyclerView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the id in the form package:id/name, built from the id held at the break.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
