/*
 * Binds the dialog_new_recipe_step layout, a LinearLayout root with a single AppCompatEditText;
 * inflate creates the tree and bind either wraps it or throws naming stepEditText when that view
 * is absent.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class DialogNewRecipeStepBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText stepEditText;

  private DialogNewRecipeStepBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText stepEditText) {
    this.rootView = rootView;
    this.stepEditText = stepEditText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewRecipeStepBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no layout params are built from the root's layout_ attributes
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewRecipeStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately below so that bind receives this layout's root, not parent.
    View root = inflater.inflate(R.layout.dialog_new_recipe_step, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewRecipeStepBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Only one id is checked, so a failure always reports stepEditText.
    missingId: {
      id = R.id.stepEditText;
      AppCompatEditText stepEditText = ViewBindings.findChildViewById(rootView, id);
      if (stepEditText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new DialogNewRecipeStepBinding((LinearLayout) rootView, stepEditText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
