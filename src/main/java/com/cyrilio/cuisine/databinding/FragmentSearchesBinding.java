/*
 * Binds the searches screen layout under a ConstraintLayout root to five child views: a TextView,
 * the search field and its container, a LinearProgressIndicator and a RecyclerView. inflate builds
 * the tree from fragment_searches and passes it to bind. bind resolves each ID in declaration
 * order. Callers get either a fully populated binding or a NullPointerException naming the first
 * missing ID.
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

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cyrilio.cuisine.R;

public final class FragmentSearchesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptyListTextView;

  @NonNull
  public final TextInputEditText searchBox;

  @NonNull
  public final TextInputLayout searchBoxContainer;

  @NonNull
  public final LinearProgressIndicator searchProgressIndicator;

  @NonNull
  public final RecyclerView searchRecyclerView;

  private FragmentSearchesBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptyListTextView, @NonNull TextInputEditText searchBox,
      @NonNull TextInputLayout searchBoxContainer,
      @NonNull LinearProgressIndicator searchProgressIndicator,
      @NonNull RecyclerView searchRecyclerView) {
    this.rootView = rootView;
    this.emptyListTextView = emptyListTextView;
    this.searchBox = searchBox;
    this.searchBoxContainer = searchBoxContainer;
    this.searchProgressIndicator = searchProgressIndicator;
    this.searchRecyclerView = searchRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Pass a non-null parent whenever attachToParent is true, because the manual addView call below
   * dereferences it.
   */
  @NonNull
  public static FragmentSearchesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned object is the layout root. Attaching, when asked,
    // happens separately on the next lines.
    View root = inflater.inflate(R.layout.fragment_searches, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchesBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this label skips the constructor call and falls to the throw. id keeps the
    // last ID assigned.
    missingId: {
      id = R.id.emptyListTextView;
      TextView emptyListTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyListTextView == null) {
        break missingId;
      }

      id = R.id.searchBox;
      TextInputEditText searchBox = ViewBindings.findChildViewById(rootView, id);
      if (searchBox == null) {
        break missingId;
      }

      id = R.id.searchBoxContainer;
      TextInputLayout searchBoxContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchBoxContainer == null) {
        break missingId;
      }

      id = R.id.searchProgressIndicator;
      // The same null check as the other lookups. A view with this ID but of a
      // non-progress-indicator type throws ClassCastException rather than breaking.
      LinearProgressIndicator searchProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (searchProgressIndicator == null) {
        break missingId;
      }

      id = R.id.searchRecyclerView;
      RecyclerView searchRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (searchRecyclerView == null) {
        break missingId;
      }

      // Casting requires the layout's top element to be a ConstraintLayout.
      return new FragmentSearchesBinding((ConstraintLayout) rootView, emptyListTextView, searchBox,
          searchBoxContainer, searchProgressIndicator, searchRecyclerView);
    }
    // Example: with searchProgressIndicator absent, three lookups passed, id is
    // R.id.searchProgressIndicator, and getResourceName gives its package:id/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
