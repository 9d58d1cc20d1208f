/*
 * Binds the cookbook import layout, whose root is a scroll container, to typed fields. inflate
 * builds the tree and passes it to bind, which finds the import button and then the toolbar before
 * building the binding. A missing child is reported by its resource name, and a wrong root class
 * fails at the cast once both children are found.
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

/**
 * Typed handles for activity_cookbook_import. The root is a ScrollView, and both child views are
 * required.
 */
public final class ActivityCookbookImportBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button importButton;

  @NonNull
  public final Toolbar toolbar;

  private ActivityCookbookImportBinding(@NonNull ScrollView rootView, @NonNull Button importButton,
      @NonNull Toolbar toolbar) {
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
  public static ActivityCookbookImportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCookbookImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching it, so layout params come from the parent.
    View root = inflater.inflate(R.layout.activity_cookbook_import, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCookbookImportBinding bind(@NonNull View rootView) {
    // Keeps the ID currently sought, so the error path can name the first one not found.
    int id;
    missingId: {
      id = R.id.importButton;
      // The view class is inferred from the assignment; a view with this ID but another class
      // throws ClassCastException.
      Button importButton = ViewBindings.findChildViewById(rootView, id);
      if (importButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      // Reached only after the button is found; if the toolbar is absent, id stays R.id.toolbar
      // for the message.
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ScrollView. Any other root class throws
      // ClassCastException here, after both children were already found.
      return new ActivityCookbookImportBinding((ScrollView) rootView, importButton, toolbar);
    }
    // Turns the missing numeric ID into its package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
