/*
 * Binds the Recipe Keeper import screen, which has one import button and a toolbar under a
 * ScrollView root. inflate loads activity_recipe_keeper_import and passes the root to bind. bind
 * requires both views and casts the root, so an instance always holds two non-null views.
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

public final class ActivityRecipeKeeperImportBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button importButton;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private; bind is the only path that creates an instance, once both views are found.
   */
  private ActivityRecipeKeeperImportBinding(@NonNull ScrollView rootView,
      @NonNull Button importButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.importButton = importButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecipeKeeperImportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecipeKeeperImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; when attachToParent is true the root is added below, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_recipe_keeper_import, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecipeKeeperImportBinding bind(@NonNull View rootView) {
    // Leaves the block as soon as a required view is missing; id then names that view.
    int id;
    missingId: {
      id = R.id.importButton;
      Button importButton = ViewBindings.findChildViewById(rootView, id);
      if (importButton == null) {
        break missingId;
      }

      // Checked after importButton, so if both are missing the message names importButton.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The ScrollView cast throws ClassCastException if the layout root is another type, even
      // after both lookups succeed.
      return new ActivityRecipeKeeperImportBinding((ScrollView) rootView, importButton, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
