/*
 * Binds the recipe_step_group_row layout: a LinearLayout root with a group-name text view and a
 * nested RecyclerView. inflate creates the tree, and bind resolves both children by ID before
 * constructing the object, throwing if either is absent.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class RecipeStepGroupRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView stepGroupNameTextView;

  /**
   * This class sets nothing on the nested list; it only hands over the reference that bind found.
   */
  @NonNull
  public final RecyclerView stepsRecyclerView;

  private RecipeStepGroupRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView stepGroupNameTextView, @NonNull RecyclerView stepsRecyclerView) {
    this.rootView = rootView;
    this.stepGroupNameTextView = stepGroupNameTextView;
    this.stepsRecyclerView = stepsRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecipeStepGroupRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecipeStepGroupRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated detached even when attachToParent is true, so bind receives the row root
    // rather than the parent; addView then performs the attachment.
    View root = inflater.inflate(R.layout.recipe_step_group_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecipeStepGroupRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run name first, then list; the first null result breaks out with id still set to its
    // ID, so only that view is reported even if both are missing.
    missingId: {
      id = R.id.stepGroupNameTextView;
      TextView stepGroupNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (stepGroupNameTextView == null) {
        break missingId;
      }

      id = R.id.stepsRecyclerView;
      RecyclerView stepsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (stepsRecyclerView == null) {
        break missingId;
      }

      return new RecipeStepGroupRowBinding((LinearLayout) rootView, stepGroupNameTextView,
          stepsRecyclerView);
    }
    // getResourceName turns the numeric ID into its package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
