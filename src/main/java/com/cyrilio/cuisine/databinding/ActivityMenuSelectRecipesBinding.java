/*
 * Binds the activity_menu_select_recipes layout to a holder with eight typed widget fields under a
 * ConstraintLayout root: two RecyclerViews each with a text view, a save button, a
 * TextInputEditText with its TextInputLayout, and a Toolbar. The one-argument inflate delegates to
 * the three-argument inflate, which inflates the layout and passes the root to bind. bind looks up
 * all eight views and calls the private constructor only when every one was found. Holders share
 * no state.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cyrilio.cuisine.R;

public final class ActivityMenuSelectRecipesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The two RecyclerViews are bound as separate fields, so the layout must contain both
   * favoriteRecipesRecyclerView and recipesRecyclerView IDs.
   */
  @NonNull
  public final RecyclerView favoriteRecipesRecyclerView;

  @NonNull
  public final TextView favoriteRecipesTextView;

  @NonNull
  public final RecyclerView recipesRecyclerView;

  @NonNull
  public final TextView recipesTextView;

  @NonNull
  public final AppCompatButton saveButton;

  @NonNull
  public final TextInputEditText searchBox;

  /**
   * searchBoxContainer is looked up separately from searchBox, so both IDs are required.
   */
  @NonNull
  public final TextInputLayout searchBoxContainer;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, with all eight views already checked for null, so each public field is
   * set once and is non-null.
   */
  private ActivityMenuSelectRecipesBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView favoriteRecipesRecyclerView,
      @NonNull TextView favoriteRecipesTextView, @NonNull RecyclerView recipesRecyclerView,
      @NonNull TextView recipesTextView, @NonNull AppCompatButton saveButton,
      @NonNull TextInputEditText searchBox, @NonNull TextInputLayout searchBoxContainer,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.favoriteRecipesRecyclerView = favoriteRecipesRecyclerView;
    this.favoriteRecipesTextView = favoriteRecipesTextView;
    this.recipesRecyclerView = recipesRecyclerView;
    this.recipesTextView = recipesTextView;
    this.saveButton = saveButton;
    this.searchBox = searchBox;
    this.searchBoxContainer = searchBoxContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMenuSelectRecipesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root comes back detached and without
    // parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMenuSelectRecipesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout's own root, which is what bind expects,
    // while the parent still supplies layout params. If attachToParent is true, a null parent
    // makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.activity_menu_select_recipes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMenuSelectRecipesBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its ID.
    int id;
    // Checks run in alphabetical order of the names, and a break exits this labeled block to the
    // exception with id unchanged. If both favoriteRecipesTextView and saveButton are missing,
    // only favoriteRecipesTextView is reported.
    missingId: {
      id = R.id.favoriteRecipesRecyclerView;
      RecyclerView favoriteRecipesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (favoriteRecipesRecyclerView == null) {
        break missingId;
      }

      id = R.id.favoriteRecipesTextView;
      TextView favoriteRecipesTextView = ViewBindings.findChildViewById(rootView, id);
      if (favoriteRecipesTextView == null) {
        break missingId;
      }

      id = R.id.recipesRecyclerView;
      RecyclerView recipesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recipesRecyclerView == null) {
        break missingId;
      }

      id = R.id.recipesTextView;
      TextView recipesTextView = ViewBindings.findChildViewById(rootView, id);
      if (recipesTextView == null) {
        break missingId;
      }

      id = R.id.saveButton;
      AppCompatButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.searchBox;
      // The lookup result is assigned as a TextInputEditText. A different view type under
      // searchBox throws ClassCastException here rather than breaking out.
      TextInputEditText searchBox = ViewBindings.findChildViewById(rootView, id);
      if (searchBox == null) {
        break missingId;
      }

      id = R.id.searchBoxContainer;
      TextInputLayout searchBoxContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchBoxContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout, or it throws
      // ClassCastException.
      return new ActivityMenuSelectRecipesBinding((ConstraintLayout) rootView,
          favoriteRecipesRecyclerView, favoriteRecipesTextView, recipesRecyclerView, recipesTextView,
          saveButton, searchBox, searchBoxContainer, toolbar);
    }
    // getResourceName yields package:id/name, so a missing saveButton gives a message ending in
    // id/saveButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
