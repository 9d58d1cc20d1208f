/*
 * Gives typed access to the step-number and step-text views of the recipe_step_row layout. The
 * inflate overloads inflate the layout and delegate to bind, which verifies both IDs under a
 * LinearLayout root and builds a binding with final fields.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class RecipeStepRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView stepNumberTextView;

  @NonNull
  public final TextView stepTextView;

  /**
   * Private, because the non-null guarantee of the two text fields rests on bind checking them
   * before this call.
   */
  private RecipeStepRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView stepNumberTextView, @NonNull TextView stepTextView) {
    this.rootView = rootView;
    this.stepNumberTextView = stepNumberTextView;
    this.stepTextView = stepTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecipeStepRowBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form passes no parent, so the root gets no layout parameters from a
    // container until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecipeStepRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recipe_step_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecipeStepRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If stepNumberTextView is missing, the block exits at once with id at its ID, so stepTextView
    // is never looked up.
    missingId: {
      id = R.id.stepNumberTextView;
      TextView stepNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (stepNumberTextView == null) {
        break missingId;
      }

      id = R.id.stepTextView;
      TextView stepTextView = ViewBindings.findChildViewById(rootView, id);
      if (stepTextView == null) {
        break missingId;
      }

      // The LinearLayout cast comes last; a tree with both IDs under another root type fails with
      // ClassCastException, not the missing-view error.
      return new RecipeStepRowBinding((LinearLayout) rootView, stepNumberTextView, stepTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
