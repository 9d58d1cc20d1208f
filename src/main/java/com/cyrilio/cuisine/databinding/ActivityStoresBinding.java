/*
 * Gives typed references to the ConstraintLayout root and eleven child views of the
 * activity_stores layout. Both inflate overloads create that tree and delegate to bind, which can
 * also wrap a tree inflated elsewhere. bind looks up each child by id and calls the private
 * constructor only when all eleven exist. Every public field is therefore non-null and fixed once
 * a binding is returned.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class ActivityStoresBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomButtonsView;

  @NonNull
  public final Button deselectAllButton;

  @NonNull
  public final ImageView emptyStoreListImageView;

  @NonNull
  public final TextView emptyStoreListTextView;

  /**
   * Typed as AppCompatEditText; a view with this id of another class fails in bind with
   * ClassCastException.
   */
  @NonNull
  public final AppCompatEditText postalCodeEditText;

  @NonNull
  public final TextView postalCodeTextView;

  /**
   * Bound by id like the others; any views nested in it are still found directly from rootView,
   * not through this field.
   */
  @NonNull
  public final NestedScrollView scrollingView;

  @NonNull
  public final Button searchButton;

  @NonNull
  public final Button selectAllButton;

  /**
   * No adapter or layout manager is set here; callers attach them.
   */
  @NonNull
  public final RecyclerView storesRecyclerView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityStoresBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomButtonsView, @NonNull Button deselectAllButton,
      @NonNull ImageView emptyStoreListImageView, @NonNull TextView emptyStoreListTextView,
      @NonNull AppCompatEditText postalCodeEditText, @NonNull TextView postalCodeTextView,
      @NonNull NestedScrollView scrollingView, @NonNull Button searchButton,
      @NonNull Button selectAllButton, @NonNull RecyclerView storesRecyclerView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bottomButtonsView = bottomButtonsView;
    this.deselectAllButton = deselectAllButton;
    this.emptyStoreListImageView = emptyStoreListImageView;
    this.emptyStoreListTextView = emptyStoreListTextView;
    this.postalCodeEditText = postalCodeEditText;
    this.postalCodeTextView = postalCodeTextView;
    this.scrollingView = scrollingView;
    this.searchButton = searchButton;
    this.selectAllButton = selectAllButton;
    this.storesRecyclerView = storesRecyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStoresBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root has no layout params from a parent
    // and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStoresBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false gives the root parent-based layout params, yet
    // returns the root rather than the parent, which bind needs.
    View root = inflater.inflate(R.layout.activity_stores, parent, false);
    // A true attachToParent with a null parent throws NullPointerException here, before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires rootView to be a ConstraintLayout with all eleven ids among its descendants.
   * Otherwise it throws NullPointerException for the first missing id, or ClassCastException when
   * the root or a found view has another type.
   */
  @NonNull
  public static ActivityStoresBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is written before every lookup, so when a null result breaks out of this block, id still
    // identifies the missing view for the message below.
    missingId: {
      // Checks run in alphabetical order. Example: if every view but selectAllButton and toolbar
      // is present, the break happens at selectAllButton, toolbar is never searched, and only
      // selectAllButton is named.
      id = R.id.bottomButtonsView;
      LinearLayout bottomButtonsView = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtonsView == null) {
        break missingId;
      }

      id = R.id.deselectAllButton;
      Button deselectAllButton = ViewBindings.findChildViewById(rootView, id);
      if (deselectAllButton == null) {
        break missingId;
      }

      id = R.id.emptyStoreListImageView;
      ImageView emptyStoreListImageView = ViewBindings.findChildViewById(rootView, id);
      if (emptyStoreListImageView == null) {
        break missingId;
      }

      id = R.id.emptyStoreListTextView;
      TextView emptyStoreListTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyStoreListTextView == null) {
        break missingId;
      }

      id = R.id.postalCodeEditText;
      AppCompatEditText postalCodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (postalCodeEditText == null) {
        break missingId;
      }

      id = R.id.postalCodeTextView;
      TextView postalCodeTextView = ViewBindings.findChildViewById(rootView, id);
      if (postalCodeTextView == null) {
        break missingId;
      }

      id = R.id.scrollingView;
      NestedScrollView scrollingView = ViewBindings.findChildViewById(rootView, id);
      if (scrollingView == null) {
        break missingId;
      }

      id = R.id.searchButton;
      Button searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.selectAllButton;
      Button selectAllButton = ViewBindings.findChildViewById(rootView, id);
      if (selectAllButton == null) {
        break missingId;
      }

      id = R.id.storesRecyclerView;
      RecyclerView storesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (storesRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed; the cast here is the sole check on the
      // root's type.
      return new ActivityStoresBinding((ConstraintLayout) rootView, bottomButtonsView,
          deselectAllButton, emptyStoreListImageView, emptyStoreListTextView, postalCodeEditText,
          postalCodeTextView, scrollingView, searchButton, selectAllButton, storesRecyclerView,
          toolbar);
    }
    // getResourceName gives the id's package:type/entry name for the message; the break above is
    // the only way to reach this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
