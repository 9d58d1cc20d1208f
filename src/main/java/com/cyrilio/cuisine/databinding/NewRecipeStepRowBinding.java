/*
 * Wraps the new_recipe_step_row layout, whose only view is a TextView. bind casts the given view
 * once and stores it as both the root and stepTextView, so the two always refer to the same view.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cyrilio.cuisine.R;

public final class NewRecipeStepRowBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView stepTextView;

  private NewRecipeStepRowBinding(@NonNull TextView rootView, @NonNull TextView stepTextView) {
    this.rootView = rootView;
    this.stepTextView = stepTextView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static NewRecipeStepRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewRecipeStepRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching is left to addView, which needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.new_recipe_step_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewRecipeStepRowBinding bind(@NonNull View rootView) {
    // No child lookup follows that could report a null view, so a null argument is rejected here
    // with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root of the layout is not a TextView.
    TextView stepTextView = (TextView) rootView;

    return new NewRecipeStepRowBinding((TextView) rootView, stepTextView);
  }
}
