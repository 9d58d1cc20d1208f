/*
 * Holds direct references to the root RelativeLayout and three child views of the
 * activity_grocery_item_notes layout: the empty-notes placeholder, the notes list and the toolbar.
 * Callers read these as fields instead of repeating lookups. Both inflate overloads end in bind,
 * which resolves each id once and then either builds the holder or throws, naming the first
 * missing id. getRoot hands back the root to be shown or attached.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class ActivityGroceryItemNotesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout emptyNotesLayout;

  @NonNull
  public final RecyclerView notesRecyclerView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so bind is the only way to build an instance, and bind calls it only after all three
   * lookups have returned non-null views.
   */
  private ActivityGroceryItemNotesBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout emptyNotesLayout, @NonNull RecyclerView notesRecyclerView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.emptyNotesLayout = emptyNotesLayout;
    this.notesRecyclerView = notesRecyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGroceryItemNotesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGroceryItemNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching, so the inflater still derives layout
    // params from parent while attaching stays a separate manual step. parent must be non-null
    // whenever attachToParent is true, or addView fails.
    View root = inflater.inflate(R.layout.activity_grocery_item_notes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGroceryItemNotesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.emptyNotesLayout;
      LinearLayout emptyNotesLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyNotesLayout == null) {
        break missingId;
      }

      id = R.id.notesRecyclerView;
      RecyclerView notesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (notesRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root element is not a RelativeLayout.
      return new ActivityGroceryItemNotesBinding((RelativeLayout) rootView, emptyNotesLayout,
          notesRecyclerView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
