/*
 * Gives typed access to the recipe import screen: three import buttons and a toolbar under a
 * ScrollView root. inflate loads activity_recipe_import and hands the root to bind. bind requires
 * all four views and casts the root to ScrollView before calling the private constructor. A
 * missing view raises a NullPointerException that names its id.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class ActivityRecipeImportBinding implements ViewBinding {
  /**
   * Typed as ScrollView, so getRoot returns it without a cast by the caller.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button importCookBookButton;

  @NonNull
  public final Button importPaprikaButton;

  @NonNull
  public final Button importRecipeKeeperButton;

  @NonNull
  public final Toolbar toolbar;

  private ActivityRecipeImportBinding(@NonNull ScrollView rootView,
      @NonNull Button importCookBookButton, @NonNull Button importPaprikaButton,
      @NonNull Button importRecipeKeeperButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.importCookBookButton = importCookBookButton;
    this.importPaprikaButton = importPaprikaButton;
    this.importRecipeKeeperButton = importRecipeKeeperButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecipeImportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecipeImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach off and adds the root itself afterward; parent still shapes the layout
    // params.
    View root = inflater.inflate(R.layout.activity_recipe_import, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null or addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecipeImportBinding bind(@NonNull View rootView) {
    // Leaves the block as soon as a required view is missing; id then names that view.
    int id;
    missingId: {
      id = R.id.importCookBookButton;
      Button importCookBookButton = ViewBindings.findChildViewById(rootView, id);
      if (importCookBookButton == null) {
        break missingId;
      }

      id = R.id.importPaprikaButton;
      Button importPaprikaButton = ViewBindings.findChildViewById(rootView, id);
      if (importPaprikaButton == null) {
        break missingId;
      }

      id = R.id.importRecipeKeeperButton;
      Button importRecipeKeeperButton = ViewBindings.findChildViewById(rootView, id);
      if (importRecipeKeeperButton == null) {
        break missingId;
      }

      // Required here: unlike the filter binding, a missing toolbar makes bind fail.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast runs only after all views are found. A root that is not a ScrollView then throws
      // ClassCastException instead of the missing-view message.
      return new ActivityRecipeImportBinding((ScrollView) rootView, importCookBookButton,
          importPaprikaButton, importRecipeKeeperButton, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
