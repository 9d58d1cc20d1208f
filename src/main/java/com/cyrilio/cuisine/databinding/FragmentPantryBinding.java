/*
 * Wraps the inflated pantry screen layout and exposes its ConstraintLayout root plus ten named
 * child views as final fields, so callers reach them without doing their own ID lookups. Both
 * inflate overloads end in bind. bind looks up each required child by resource ID in a fixed order
 * and calls the private constructor only when every lookup succeeds. Once built, a binding never
 * changes which views it points to. The views belong to whatever hierarchy the caller attaches the
 * root to.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cyrilio.cuisine.R;

public final class FragmentPantryBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot, which satisfies the ViewBinding contract while
   * keeping the ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton addToGroceryListButton;

  @NonNull
  public final TextView emptyListSearchTextView;

  @NonNull
  public final TextView emptyListTextView1;

  @NonNull
  public final TextView emptyListTextView2;

  @NonNull
  public final TextView emptyListTextView3;

  @NonNull
  public final LinearLayout emptyListTextViews;

  @NonNull
  public final RecyclerView inventoryRecyclerView;

  @NonNull
  public final TextInputEditText searchBox;

  @NonNull
  public final TextInputLayout searchBoxContainer;

  @NonNull
  public final TabLayout tabLayout;

  private FragmentPantryBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton addToGroceryListButton,
      @NonNull TextView emptyListSearchTextView, @NonNull TextView emptyListTextView1,
      @NonNull TextView emptyListTextView2, @NonNull TextView emptyListTextView3,
      @NonNull LinearLayout emptyListTextViews, @NonNull RecyclerView inventoryRecyclerView,
      @NonNull TextInputEditText searchBox, @NonNull TextInputLayout searchBoxContainer,
      @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.addToGroceryListButton = addToGroceryListButton;
    this.emptyListSearchTextView = emptyListSearchTextView;
    this.emptyListTextView1 = emptyListTextView1;
    this.emptyListTextView2 = emptyListTextView2;
    this.emptyListTextView3 = emptyListTextView3;
    this.emptyListTextViews = emptyListTextViews;
    this.inventoryRecyclerView = inventoryRecyclerView;
    this.searchBox = searchBox;
    this.searchBoxContainer = searchBoxContainer;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater cannot resolve the root's layout_* attributes against a
   * container. Use the three-argument form when the view will live inside a known ViewGroup.
   */
  @NonNull
  public static FragmentPantryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPantryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params for the root from parent
    // without adding it. Attaching is done by hand below, so the method returns the layout's own
    // root rather than parent, which inflate(..., true) would return.
    View root = inflater.inflate(R.layout.fragment_pantry, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPantryBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the first required view
    // that was not found.
    int id;
    // Labeled block: each failed lookup breaks past the return into the error path below. Only a
    // full set of ten views reaches the constructor.
    missingId: {
      id = R.id.addToGroceryListButton;
      // findChildViewById searches below rootView and returns null when no view has that ID. A
      // view of another type under this ID fails the assignment with ClassCastException instead.
      AppCompatButton addToGroceryListButton = ViewBindings.findChildViewById(rootView, id);
      if (addToGroceryListButton == null) {
        break missingId;
      }

      id = R.id.emptyListSearchTextView;
      TextView emptyListSearchTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyListSearchTextView == null) {
        break missingId;
      }

      id = R.id.emptyListTextView1;
      TextView emptyListTextView1 = ViewBindings.findChildViewById(rootView, id);
      if (emptyListTextView1 == null) {
        break missingId;
      }

      id = R.id.emptyListTextView2;
      TextView emptyListTextView2 = ViewBindings.findChildViewById(rootView, id);
      if (emptyListTextView2 == null) {
        break missingId;
      }

      id = R.id.emptyListTextView3;
      TextView emptyListTextView3 = ViewBindings.findChildViewById(rootView, id);
      if (emptyListTextView3 == null) {
        break missingId;
      }

      id = R.id.emptyListTextViews;
      LinearLayout emptyListTextViews = ViewBindings.findChildViewById(rootView, id);
      if (emptyListTextViews == null) {
        break missingId;
      }

      id = R.id.inventoryRecyclerView;
      RecyclerView inventoryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (inventoryRecyclerView == null) {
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

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a ConstraintLayout; any other root throws
      // ClassCastException here.
      return new FragmentPantryBinding((ConstraintLayout) rootView, addToGroceryListButton,
          emptyListSearchTextView, emptyListTextView1, emptyListTextView2, emptyListTextView3,
          emptyListTextViews, inventoryRecyclerView, searchBox, searchBoxContainer, tabLayout);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name so the message
    // says which view is missing. For example, if searchBox is absent, id still holds
    // R.id.searchBox, because the seven lookups before it succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
