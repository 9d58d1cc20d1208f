/*
 * Holds the views of the rebates list screen: two buttons, an empty-list text view, a RecyclerView
 * and a toolbar under a ConstraintLayout root. The inflate overloads create the view tree and
 * always finish in bind. bind finds each view by ID in a fixed order and builds the instance only
 * if all five exist. A missing view stops bind with a NullPointerException that names its
 * resource.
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

import com.cyrilio.cuisine.R;

public final class ActivityRebatesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton addToGroceryListButton;

  @NonNull
  public final AppCompatButton defineZipCodeButton;

  @NonNull
  public final TextView emptyListRebatesTextView;

  @NonNull
  public final RecyclerView rebatesRecyclerView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Reached only from bind, after every argument was checked non-null.
   */
  private ActivityRebatesBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton addToGroceryListButton,
      @NonNull AppCompatButton defineZipCodeButton, @NonNull TextView emptyListRebatesTextView,
      @NonNull RecyclerView rebatesRecyclerView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addToGroceryListButton = addToGroceryListButton;
    this.defineZipCodeButton = defineZipCodeButton;
    this.emptyListRebatesTextView = emptyListRebatesTextView;
    this.rebatesRecyclerView = rebatesRecyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRebatesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; placing getRoot() is up to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRebatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept unattached here so the returned view is the layout root; a non-null parent still lends
    // its layout params.
    View root = inflater.inflate(R.layout.activity_rebates, parent, false);
    // Needs a non-null parent when true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRebatesBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its ID, so breaking out leaves the failing ID in id. Example: if
    // only rebatesRecyclerView is absent, the first three lookups pass, id is
    // R.id.rebatesRecyclerView, and the toolbar lookup never runs.
    missingId: {
      id = R.id.addToGroceryListButton;
      AppCompatButton addToGroceryListButton = ViewBindings.findChildViewById(rootView, id);
      if (addToGroceryListButton == null) {
        break missingId;
      }

      id = R.id.defineZipCodeButton;
      AppCompatButton defineZipCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (defineZipCodeButton == null) {
        break missingId;
      }

      id = R.id.emptyListRebatesTextView;
      TextView emptyListRebatesTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyListRebatesTextView == null) {
        break missingId;
      }

      id = R.id.rebatesRecyclerView;
      RecyclerView rebatesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (rebatesRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, which throws ClassCastException if the layout root
      // is another type.
      return new ActivityRebatesBinding((ConstraintLayout) rootView, addToGroceryListButton,
          defineZipCodeButton, emptyListRebatesTextView, rebatesRecyclerView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
