/*
 * Holds the four input views of the dialog_new_recipe_ingredient layout, three AppCompatEditText
 * fields and an AppCompatSpinner, under a LinearLayout root. inflate creates the tree and passes
 * its root to bind, which checks the ids in order and either returns a complete instance or throws
 * naming the first one absent. Callers then reach the inputs through the public final fields and
 * the root through getRoot.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class DialogNewRecipeIngredientBinding implements ViewBinding {
  /**
   * The same view passed to bind, cast to LinearLayout and returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText descriptionEditText;

  @NonNull
  public final AppCompatEditText nameEditText;

  @NonNull
  public final AppCompatEditText sizeStorageEditText;

  @NonNull
  public final AppCompatSpinner sizeUnitsSpinner;

  private DialogNewRecipeIngredientBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText descriptionEditText, @NonNull AppCompatEditText nameEditText,
      @NonNull AppCompatEditText sizeStorageEditText, @NonNull AppCompatSpinner sizeUnitsSpinner) {
    this.rootView = rootView;
    this.descriptionEditText = descriptionEditText;
    this.nameEditText = nameEditText;
    this.sizeStorageEditText = sizeStorageEditText;
    this.sizeUnitsSpinner = sizeUnitsSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewRecipeIngredientBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewRecipeIngredientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps bind working on the layout root; parent is used only to build the
    // root's layout params.
    View root = inflater.inflate(R.layout.dialog_new_recipe_ingredient, parent, false);
    // parent must be non-null on this branch because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewRecipeIngredientBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Ids are checked alphabetically by field name: descriptionEditText, nameEditText,
    // sizeStorageEditText, sizeUnitsSpinner. If both nameEditText and sizeUnitsSpinner are
    // missing, the message names nameEditText, the first failure in that order.
    missingId: {
      id = R.id.descriptionEditText;
      AppCompatEditText descriptionEditText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionEditText == null) {
        break missingId;
      }

      id = R.id.nameEditText;
      AppCompatEditText nameEditText = ViewBindings.findChildViewById(rootView, id);
      if (nameEditText == null) {
        break missingId;
      }

      id = R.id.sizeStorageEditText;
      AppCompatEditText sizeStorageEditText = ViewBindings.findChildViewById(rootView, id);
      if (sizeStorageEditText == null) {
        break missingId;
      }

      id = R.id.sizeUnitsSpinner;
      // The result is assigned as an AppCompatSpinner, so a view of another type under this id
      // throws ClassCastException at the assignment rather than returning null.
      AppCompatSpinner sizeUnitsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (sizeUnitsSpinner == null) {
        break missingId;
      }

      // Reached only when all four lookups found a view.
      return new DialogNewRecipeIngredientBinding((LinearLayout) rootView, descriptionEditText,
          nameEditText, sizeStorageEditText, sizeUnitsSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
