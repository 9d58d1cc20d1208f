/*
 * Binds the search_result_row layout, a ConstraintLayout holding a header text view and a
 * RecyclerView of results. inflate produces the view tree and hands it to bind, which resolves the
 * header and then the list by ID and constructs the binding only when both are present.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class SearchResultRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Both public fields are final references; this class sets no text, adapter or other state on
   * the views they point to.
   */
  @NonNull
  public final TextView headerTextView;

  @NonNull
  public final RecyclerView searchResultsRecyclerView;

  private SearchResultRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView headerTextView, @NonNull RecyclerView searchResultsRecyclerView) {
    this.rootView = rootView;
    this.headerTextView = headerTextView;
    this.searchResultsRecyclerView = searchResultsRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResultRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResultRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout parameters; attaching happens in the
    // separate addView step, so bind sees the row's own root.
    View root = inflater.inflate(R.layout.search_result_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // On the first null lookup, the break skips the constructor and id keeps that ID; with no
    // searchResultsRecyclerView, for instance, the exception reads the prefix followed by that
    // view's full resource name.
    missingId: {
      id = R.id.headerTextView;
      TextView headerTextView = ViewBindings.findChildViewById(rootView, id);
      if (headerTextView == null) {
        break missingId;
      }

      id = R.id.searchResultsRecyclerView;
      RecyclerView searchResultsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (searchResultsRecyclerView == null) {
        break missingId;
      }

      // Casting to ConstraintLayout assumes the layout's root type; another root type raises
      // ClassCastException here, after both lookups have passed.
      return new SearchResultRowBinding((ConstraintLayout) rootView, headerTextView,
          searchResultsRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
